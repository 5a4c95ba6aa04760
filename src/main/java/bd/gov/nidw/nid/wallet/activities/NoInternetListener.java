/*
 * Handles the no-internet dialog's buttons, with action choosing the behaviour: 0 (neutral) shows
 * the prompt again and restarts capture, and 1 (negative) opens BarcodeActivity and finishes the
 * face screen.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class NoInternetListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int selected = this.action;
        // Any action other than 0 or 1 throws.
        if (selected != 0) {
            if (selected != 1) {
                throw null;
            }
            ((FaceRecognitionActivity) this.activity).startActivity(new Intent((FaceRecognitionActivity) this.activity, BarcodeActivity.class));
            ((FaceRecognitionActivity) this.activity).finish();
        } else {
            // Retry order: prompt visible, preview restarted, processor phase reset, then checkers
            // redrawn.
            FaceRecognitionActivity.getInfoTextView((FaceRecognitionActivity) this.activity).setVisibility(View.VISIBLE);
            FaceRecognitionActivity.resetPreview((FaceRecognitionActivity) this.activity);
            FaceRecognitionActivity.getImageProcessor((FaceRecognitionActivity) this.activity).resetToRotateStraightPhase();
            Log.i("random", "showNoInternetDialog: ");
            ((FaceRecognitionActivity) this.activity).resetCheckers();
        }
    }

    public NoInternetListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }
}
