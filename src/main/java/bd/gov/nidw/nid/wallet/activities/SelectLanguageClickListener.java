/*
 * Handles clicks for SelectLanguageActivity, and action picks the behaviour. Action 0 applies the
 * chosen language and opens BarcodeActivity, forwarding the token when present. It then records
 * that language selection is done and finishes the owner. Actions 1 and 2 only change the
 * selection.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import core.android.app.nid.wallet.util.LanguageHelper;

public final class SelectLanguageClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // selectedLang was set by onCreate or a row click, so the owner's current choice
                // is what gets applied.
                LanguageHelper.setAppLanguage(((SelectLanguageActivity) this.owner), ((SelectLanguageActivity) this.owner).selectedLang, true);

                Intent intent = new Intent(((SelectLanguageActivity) this.owner), BarcodeActivity.class);
                // The extra is added only when a token arrived, so BarcodeActivity sees no
                // FRS_TOKEN_EXTRA key otherwise.
                if (((SelectLanguageActivity) this.owner).frsToken != null) {
                    intent.putExtra("FRS_TOKEN_EXTRA", ((SelectLanguageActivity) this.owner).frsToken);
                }
                ((SelectLanguageActivity) this.owner).startActivity(intent);

                Context mContext = (SelectLanguageActivity) this.owner;
                SharedPreferences sp = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                // apply() writes the flag asynchronously, and this happens after BarcodeActivity
                // has already been started.
                sp.edit().putBoolean("language_selection_done", true).apply();

                ((SelectLanguageActivity) this.owner).finish();
                break;

            case 1:
                ((SelectLanguageActivity) this.owner).selectBengali();
                break;

            case 2:
                ((SelectLanguageActivity) this.owner).selectEnglish();
                break;

            default:
                // Any action outside 0 to 2 throws NullPointerException.
                throw null;
        }
    }


    /**
     * Must be a SelectLanguageActivity, since every branch casts it.
     */
    public final Object owner;
    // 0: agree, 1: select Bengali, 2: select English
    public final int action;


    public SelectLanguageClickListener(final int action, final Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
