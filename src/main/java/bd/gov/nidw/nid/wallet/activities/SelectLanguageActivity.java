/*
 * Language choice and terms screen shown before the barcode screen. onCreate keeps an optional
 * FRS_TOKEN_EXTRA, connects the agree button and the two language rows to
 * SelectLanguageClickListener actions 0, 1 and 2, and preselects a language from the device
 * setting. selectedLang and frsToken are public because that listener reads them when agree is
 * pressed. selectBengali and selectEnglish keep the field and the two tick marks in step.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.barcode.BaseActivity;

import bd.gov.nidw.nid.wallet.R;

import core.android.app.nid.wallet.util.LanguageHelper;

import java.util.HashMap;

public final class SelectLanguageActivity extends BaseActivity {
    public String selectedLang;
    public String frsToken;
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("FRS_TOKEN_EXTRA")) {
            // frsToken stays null when the extra is absent, and the listener then forwards
            // nothing.
            frsToken = getIntent().getStringExtra("FRS_TOKEN_EXTRA");
        }

        // Set layout file as content view:
        setContentView(R.layout.activity_language_select);
        Button agreeButton = (Button) findViewCached(R.id.agreeButton);
        agreeButton.setOnClickListener(new SelectLanguageClickListener(0, this));

        TextView termsDescTextView = (TextView) findViewCached(R.id.termsDescTextView);
        // Lets links inside the terms text respond to taps.
        termsDescTextView.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout bnLangLinearLayout = (LinearLayout) findViewCached(R.id.bnLangLinearLayout);
        bnLangLinearLayout.setOnClickListener(new SelectLanguageClickListener(1, this));

        LinearLayout enLangLinearLayout = (LinearLayout) findViewCached(R.id.enLangLinearLayout);
        enLangLinearLayout.setOnClickListener(new SelectLanguageClickListener(2, this));

        String lang = LanguageHelper.getSystemLanguage(this);
        // Only a device language of exactly "bn" preselects Bengali; any other, such as "fr",
        // falls to English, so selectedLang is always set once onCreate returns.
        if("bn".equals(lang)) {
            selectBengali();
        } else {
            selectEnglish();
        }

    }

    /**
     * Records the choice for the agree button and shows only the Bengali tick; INVISIBLE keeps the
     * hidden tick's space, so the rows do not shift.
     */
    public final void selectBengali() {
        selectedLang = "bn";
        ImageView bnTickImageView = (ImageView) findViewCached(R.id.bnTickImageView);
        bnTickImageView.setVisibility(View.VISIBLE);
        ImageView enTickImageView = (ImageView) findViewCached(R.id.enTickImageView);
        enTickImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of selectBengali: stores "en" and swaps which tick is visible.
     */
    public final void selectEnglish() {
        selectedLang = "en";
        ImageView bnTickImageView = (ImageView) findViewCached(R.id.bnTickImageView);
        bnTickImageView.setVisibility(View.INVISIBLE);
        ImageView enTickImageView = (ImageView) findViewCached(R.id.enTickImageView);
        enTickImageView.setVisibility(View.VISIBLE);
    }

    public HashMap viewCache;
    /**
     * The cache fills on first use per id and repeats the lookup when the stored view is null.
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
