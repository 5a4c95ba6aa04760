/*
 * Handles clicks for both controls of IntroFaceRecognitionActivity, and action picks the
 * behaviour. Action 0 may save the never-show flag, then forwards the incoming extras to
 * FaceRecognitionActivity. Action 1 returns to BarcodeActivity unless skippingBarcode is set. Both
 * actions finish the owner.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import bd.gov.nidw.nid.wallet.R;

public final class IntroFaceClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CheckBox dontShowCheckbox = (CheckBox) ((IntroFaceRecognitionActivity) this.owner).findViewCached(R.id.dontShowCheckbox);
                // The flag is only ever set to true here; an unchecked box leaves an earlier true
                // in place, and only the settings switch clears it.
                if (dontShowCheckbox.isChecked()) {
                    Context mContext = ((IntroFaceRecognitionActivity) this.owner);
                    SharedPreferences sp = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("face_intro_never_show", true).apply();
                }

                Intent intent = new Intent(((IntroFaceRecognitionActivity) this.owner), FaceRecognitionActivity.class);
                // Copying every extra of the starting intent passes values such as skippingBarcode
                // on to the recognition screen.
                intent.putExtras(((IntroFaceRecognitionActivity) this.owner).getIntent());
                ((IntroFaceRecognitionActivity) this.owner).startActivity(intent);

                ((IntroFaceRecognitionActivity) this.owner).finish();
                break;

            case 1:
                if (!((IntroFaceRecognitionActivity) this.owner).skippingBarcode) {
                    Intent barcodeIntent = new Intent(((IntroFaceRecognitionActivity) this.owner), BarcodeActivity.class);
                    ((IntroFaceRecognitionActivity) this.owner).startActivity(barcodeIntent);
                }

                ((IntroFaceRecognitionActivity) this.owner).finish();
                break;

            default:
                // Any action other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }


    /**
     * Held as Object and cast on each use, so it must be an IntroFaceRecognitionActivity or the
     * click throws ClassCastException.
     */
    public final Object owner;
    // 0: continue to face recognition, 1: cancel
    public final int action;


    public IntroFaceClickListener(final int action, final Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
