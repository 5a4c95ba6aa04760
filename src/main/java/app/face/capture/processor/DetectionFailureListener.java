package app.face.capture.processor;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

public final class DetectionFailureListener implements OnFailureListener {
    public final FaceCaptureProcessor activity;

    @Override
    public final void onFailure(Exception exc) {
        String str = "Failed to process. Error: " + exc.getLocalizedMessage();
        Log.d(this.activity.logTag, str);
        exc.printStackTrace();
        Log.e(this.activity.logTag, "Face detection failed " + exc);
        // 1 is Toast.LENGTH_LONG. Unlike the success path's failure branches, this resets nothing.
        Toast.makeText(this.activity.activity, "Error while face detection", 1).show();
        // Releases the frame, as the success path does, so the next one can arrive.
        this.activity.imageProxy.close();
    }

    public DetectionFailureListener(FaceCaptureProcessor faceCaptureProcessor) {
        this.activity = faceCaptureProcessor;
    }
}
