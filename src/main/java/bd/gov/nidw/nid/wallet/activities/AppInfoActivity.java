/*
 * Shows the app info screen with an up button that closes it, and fills the version label from a
 * fixed dotted version string. Splitting that string on dots gives the parts, and their count
 * picks either the four-part or the three-part format string. Views are fetched through
 * findViewCached, which keeps one lookup map per activity.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.barcode.BaseActivity;

import bd.gov.nidw.nid.wallet.R;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.List;

public final class AppInfoActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        updateTitle();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        String versionName = "1.1.45";
        // Limit 0 keeps every piece, so "1.1.45" splits into "1", "1" and "45", and the three-part
        // branch formats 1, 1, 45.
        List<String> vn = StringsKt.split(versionName, new String[]{"."}, false, 0);
        if (vn.size() == 4) {
            TextView versionNameTextView = (TextView) findViewCached(R.id.versionNameTextView);
            versionNameTextView.setText(getString(R.string.version_name_4layer, Integer.parseInt(vn.get(0)), Integer.parseInt(vn.get(1)),
                    Integer.parseInt(vn.get(2)), Integer.parseInt(vn.get(3))));
        } else {
            // Any count other than four lands here and reads only the first three parts; fewer
            // than three parts throw IndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException.
            TextView versionNameTextView = (TextView) findViewCached(R.id.versionNameTextView);
            versionNameTextView.setText(getString(R.string.version_name_3layer, Integer.parseInt(vn.get(0)), Integer.parseInt(vn.get(1)),
                    Integer.parseInt(vn.get(2))));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item) {
        //respond to menu item selection
        if (item.getItemId() == android.R.id.home)
            this.finish();
        // The superclass handler still runs after finish(), so other menu handling is not skipped.
        return super.onOptionsItemSelected(item);
    }

    public HashMap viewCache;

    /**
     * The map is created on first use and keyed by view id, so each id is searched once. A null
     * from findViewById is stored but reads back as a miss, so the search repeats on the next
     * call. Entries belong to the layout set in onCreate.
     */
    @Nullable
    public View findViewCached(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        Object obj = viewCache.get(id);
        if (obj == null) {
            obj = findViewById(id);
            viewCache.put(id, obj);
        }
        return (View) obj;
    }
}
