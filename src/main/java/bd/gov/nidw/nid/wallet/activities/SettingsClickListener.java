/*
 * Handles the three link rows of SettingsActivity, and action picks the target. Action 0 opens
 * AppInfoActivity. Action 1 opens the privacy policy URL held by the activity, showing a toast
 * when nothing can open it. Action 2 tries a market: link for this package, falls back to the web
 * store page, and shows a toast when that fails too.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import bd.gov.nidw.nid.wallet.R;

public final class SettingsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((SettingsActivity) this.owner).startActivity(new Intent(((SettingsActivity) this.owner), AppInfoActivity.class));
                break;

            case 1:
                SettingsActivity settingActivity = ((SettingsActivity) this.owner);
                String urlStr = settingActivity.privacyPolicyUrl;
                // The flag turns true only when startActivity returns; any exception, such as no
                // app handling the view intent, leaves it false.
                boolean isOpen = false;

                try {
                    settingActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlStr)));
                    isOpen = true;
                } catch (Exception e) {
                }

                if (!isOpen) {
                    Toast.makeText(settingActivity, settingActivity.getString(R.string.error_url_intent_open), Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                SettingsActivity settingActivity2 = ((SettingsActivity) this.owner);
                String appPackageName = settingActivity2.getPackageName();

                boolean openPlayStore = false;
                try {
                    // The package name comes from the running app, so the link always targets this
                    // app's own listing.
                    settingActivity2.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    openPlayStore = true;
                } catch (Exception e) {
                    openPlayStore = false;
                }

                // Fall back to the web store page when no market app handles the intent
                if (!openPlayStore) {
                    try {
                        settingActivity2.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (Exception e) {
                        // Reached only when both the market link and the web link failed to start.
                        Toast.makeText(settingActivity2, settingActivity2.getString(R.string.error_app_review), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                // Any action outside 0 to 2 throws NullPointerException.
                throw null;
        }
    }


    /**
     * Must be a SettingsActivity, since each branch casts it.
     */
    public final Object owner;
    // 0: app info, 1: privacy policy, 2: review
    public final int action;


    public SettingsClickListener(final int action, final Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
