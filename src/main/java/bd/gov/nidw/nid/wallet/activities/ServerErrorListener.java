/*
 * Handles the network-error dialog's buttons, with action choosing the behaviour: 0 (negative)
 * opens BarcodeActivity and finishes the face screen, and 1 (neutral) shows the prompt again and
 * restarts capture.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class ServerErrorListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int selected = this.action;
        if (selected != 0) {
            // Any action other than 0 or 1 throws.
            if (selected != 1) {
                throw null;
            }
            // Retry order: prompt visible, preview restarted, processor phase reset, then checkers
            // redrawn.
            FaceRecognitionActivity.getInfoTextView((FaceRecognitionActivity) this.activity).setVisibility(View.VISIBLE);
            FaceRecognitionActivity.resetPreview((FaceRecognitionActivity) this.activity);
            FaceRecognitionActivity.getImageProcessor((FaceRecognitionActivity) this.activity).resetToRotateStraightPhase();
            ((FaceRecognitionActivity) this.activity).resetCheckers();
            Log.i("random", "showServerErrorDialog: ");
        } else {
            ((FaceRecognitionActivity) this.activity).startActivity(new Intent((FaceRecognitionActivity) this.activity, BarcodeActivity.class));
            ((FaceRecognitionActivity) this.activity).finish();
        }
    }

    public ServerErrorListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }
}
