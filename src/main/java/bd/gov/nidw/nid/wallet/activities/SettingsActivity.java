/*
 * Settings screen backed by the "app_pref" preferences. A switch shows the inverse of
 * face_intro_never_show and writes it back on each change. The language row opens
 * LanguageSelectDialog, and after it is dismissed the stored language is compared with the
 * currentLanguage snapshot taken in onCreate, recreating the activity on a difference. The app
 * info, privacy policy and review rows go to SettingsClickListener actions 0 to 2. Both the up
 * button and the back key start BarcodeActivity.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.barcode.BaseActivity;
import app.ui.dialog.LanguageSelectDialog;

import bd.gov.nidw.nid.wallet.R;

import core.android.app.nid.wallet.util.LanguageHelper;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Objects;

public final class SettingsActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public final String privacyPolicyUrl = "https://services.sample.example/docs/app/privacy_policy.htm";
    /**
     * Snapshot read in onCreate; the label and the dismiss check compare against it, and
     * recreate() refreshes it by running onCreate again.
     */
    public String currentLanguage;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBarBD = getSupportActionBar();
        if (actionBarBD != null) {
            actionBarBD.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_settings);

        updateTitle();

        String systemLang = LanguageHelper.getSystemLanguage(this);
        SharedPreferences preferences = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        // Same fallback as App.onCreate, but the raw value is kept here rather than narrowed to
        // "en" or "bn".
        currentLanguage = preferences.getString("language", systemLang);
        Objects.requireNonNull(currentLanguage);

        SwitchCompat showInstructionsSwitch = (SwitchCompat) findViewCached(R.id.showInstructionsSwitch);

        SharedPreferences sp = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        boolean neverShow = sp.getBoolean("face_intro_never_show", false);

        // Checked means the face instructions are shown, the inverse of the stored flag; a stored
        // true leaves the switch off.
        showInstructionsSwitch.setChecked(!neverShow);
        // The listener is attached after setChecked, so setting the initial state does not write
        // the preference back.
        showInstructionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context mContext = SettingsActivity.this;
                SharedPreferences sp = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                // Switching off stores true, the same flag IntroFaceClickListener sets from its
                // checkbox.
                sp.edit().putBoolean("face_intro_never_show", !isChecked).apply();
            }
        });

        updateLanguageLabel();

        ConstraintLayout appLanguageLayout = (ConstraintLayout) findViewCached(R.id.appLanguageLayout);
        appLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LanguageSelectDialog languageSelectDialog = new LanguageSelectDialog(SettingsActivity.this);
                languageSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        String systemLang = LanguageHelper.getSystemLanguage(SettingsActivity.this);
                        SharedPreferences preferences = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                        // The preference is read again because the language may have changed while
                        // the dialog was open.
                        String lang = preferences.getString("language", systemLang);
                        Objects.requireNonNull(lang);

                        // Choosing the language already in use causes no recreate.
                        if (!lang.equals(currentLanguage)) {
                            // Recreating reruns onCreate, which takes a new snapshot and rebuilds
                            // the screen with the new language.
                            recreate();
                        }
                    }
                });

                languageSelectDialog.show();
            }
        });

        ConstraintLayout appInfoLayout = (ConstraintLayout) findViewCached(R.id.appInfoLayout);
        appInfoLayout.setOnClickListener(new SettingsClickListener(0, this));

        ConstraintLayout privacyPolicyLayout = (ConstraintLayout) findViewCached(R.id.privacyPolicyLayout);
        privacyPolicyLayout.setOnClickListener(new SettingsClickListener(1, this));

        ConstraintLayout reviewLayout = (ConstraintLayout) findViewCached(R.id.reviewLayout);
        reviewLayout.setOnClickListener(new SettingsClickListener(2, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label comes from the snapshot, not from a fresh preference read.
        updateLanguageLabel();
    }

    public final void updateLanguageLabel() {
        // Only exactly "bn" shows the Bengali label; any other stored value, such as "fr", shows
        // English.
        if (currentLanguage.equals("bn")) {
            TextView currentLanguageTextView = (TextView) findViewCached(R.id.currentLanguageTextView);
            currentLanguageTextView.setText(getText(R.string.select_lang_option_bn));
        } else {
            TextView currentLanguageTextView = (TextView) findViewCached(R.id.currentLanguageTextView);
            currentLanguageTextView.setText(getText(R.string.select_lang_option_en));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item) {
        //respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            // Up opens a new BarcodeActivity and finishes this screen; the superclass handler
            // still runs afterwards.
            Intent intent = new Intent(this, BarcodeActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // BarcodeActivity is started before the default back handling runs.
        Intent intent = new Intent(this, BarcodeActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    public HashMap viewCache;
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
