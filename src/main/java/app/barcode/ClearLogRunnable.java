/*
 * Posted as a Runnable, it acts on the image processor that
 * FaceRecognitionActivity.getImageProcessor returns for the stored activity. It fetches the
 * processor again for each of the two calls and logs one info line once both are done.
 */
package app.barcode;

import android.util.Log;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

public final class ClearLogRunnable implements Runnable {
    public final FaceRecognitionActivity activity;

    public ClearLogRunnable(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    /**
     * Clears the processor's isOverlayFlipped flag before restarting its capture sequence.
     */
    @Override
    public final void run() {
        FaceRecognitionActivity.getImageProcessor(this.activity).isOverlayFlipped = false;
        FaceRecognitionActivity.getImageProcessor(this.activity).resetToRotateStraightPhase();
        Log.i("random", "clearLogWithDelay: ");
    }
}
