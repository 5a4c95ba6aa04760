package app.face.capture.processor;

import android.util.Log;
import android.widget.Toast;

public final class DetectionFailureListener implements h.c.a.b.k.f {
    public final FaceCaptureProcessor activity;

    @Override
    public final void b(Exception exc) {
        String str = "Failed to process. Error: " + exc.getLocalizedMessage();
        Log.d(this.activity.logTag, str);
        exc.printStackTrace();
        Log.e(this.activity.logTag, "Face detection failed " + exc);
        // 1 is Toast.LENGTH_LONG. Unlike the success path's failure branches, this resets nothing.
        Toast.makeText(this.activity.activity, "Error while face detection", 1).show();
    }

    public DetectionFailureListener(FaceCaptureProcessor faceCaptureProcessor) {
        this.activity = faceCaptureProcessor;
    }
}
