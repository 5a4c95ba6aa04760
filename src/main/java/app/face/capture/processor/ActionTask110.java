/*
 * Runnable that, when run, reports capture step 110 to the callback of the processor it was built
 * with.
 */
package app.face.capture.processor;

public final class ActionTask110 implements Runnable {
    public final FaceCaptureProcessor processor;

    @Override
    public final void run() {
        this.processor.callback.onCaptureStep(110);
    }

    public ActionTask110(FaceCaptureProcessor faceCaptureProcessor) {
        this.processor = faceCaptureProcessor;
    }
}
