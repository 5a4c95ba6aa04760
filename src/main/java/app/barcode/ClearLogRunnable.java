package app.barcode;

import android.util.Log;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

public final class ClearLogRunnable implements Runnable {
    public final FaceRecognitionActivity activity;

    public ClearLogRunnable(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    /**
     * Clears the processor's targetResolution flag before calling onSuccess on it.
     */
    @Override
    public final void run() {
        FaceRecognitionActivity.getImageProcessor(this.activity).targetResolution = false;
        FaceRecognitionActivity.getImageProcessor(this.activity).onSuccess();
        Log.i("random", "clearLogWithDelay: ");
    }
}
