/*
 * Sends every overlay callback from the face screen to the debug log under one tag and draws
 * nothing. Each method writes one line that starts with the call's name.
 */
package scanning;

import android.app.Activity;
import android.util.Log;

import app.overlay.model.OverlayCallback;

/**
 * Overlay callback of the face screen: every call goes to the log.
 */
public final class FaceRecognitionLogger implements OverlayCallback {
    private static final String TAG = "FaceRecognitionLogger";
    public final Activity activity;

    public FaceRecognitionLogger(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showMessage(String msg) {
        Log.d(TAG, "message: " + msg);
    }

    @Override
    public void showStatus(String text) {
        Log.d(TAG, "status: " + text);
    }

    @Override
    public void showResult(String leftResult, String rightResult, boolean leftMatched, boolean rightMatched) {
        // The four values are joined by commas in parameter order: the two results, then the two
        // match flags.
        Log.d(TAG, "result: " + leftResult + ", " + rightResult + ", " + leftMatched + ", " + rightMatched);
    }

    @Override
    public void setActive(boolean details) {
        Log.d(TAG, "active: " + details);
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear");
    }
}
