package app.face.capture.processor;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

public final class DetectionFailureListener implements OnFailureListener {
    public final FaceCaptureProcessor processor;

    @Override
    public final void onFailure(Exception exc) {
        String str = "Failed to process. Error: " + exc.getLocalizedMessage();
        Log.d(this.processor.logTag, str);
        exc.printStackTrace();
        Log.e(this.processor.logTag, "Face detection failed " + exc);
        // Unlike the success path's failure branches, this resets nothing.
        Toast.makeText(this.processor.activity, "Error while face detection", Toast.LENGTH_LONG).show();
        // Releases the frame, as the success path does, so the next one can arrive.
        this.processor.imageProxy.close();
    }

    public DetectionFailureListener(FaceCaptureProcessor faceCaptureProcessor) {
        this.processor = faceCaptureProcessor;
    }
}
