/*
 * Runnable that, when run, reports capture step 117 to the callback of the processor it was built
 * with.
 */
package app.face.capture.processor;

public final class ActionTask117 implements Runnable {
    public final FaceCaptureProcessor processor;

    @Override
    public final void run() {
        this.processor.callback.onCaptureStep(117);
    }

    public ActionTask117(FaceCaptureProcessor faceCaptureProcessor) {
        this.processor = faceCaptureProcessor;
    }
}
