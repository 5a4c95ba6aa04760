/*
 * Runnable that, when run, reports capture step 118 to the callback of the processor it was built
 * with.
 */
package app.face.capture.processor;

public final class ActionTask118 implements Runnable {
    public final FaceCaptureProcessor processor;

    @Override
    public final void run() {
        this.processor.callback.onCaptureStep(118);
    }

    public ActionTask118(FaceCaptureProcessor faceCaptureProcessor) {
        this.processor = faceCaptureProcessor;
    }
}
