package app.face.capture.processor;

public final class ActionTask118 implements Runnable {
    public final FaceCaptureProcessor activity;

    @Override
    public final void run() {
        // Forwards fixed step code 118 to the capture callback.
        this.activity.callback.onCaptureStep(118);
    }

    public ActionTask118(FaceCaptureProcessor faceCaptureProcessor) {
        this.activity = faceCaptureProcessor;
    }
}
