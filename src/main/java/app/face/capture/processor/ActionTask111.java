/*
 * Runnable that, when run, reports capture step 111 to the callback of the processor it was built
 * with.
 */
package app.face.capture.processor;

public final class ActionTask111 implements Runnable {
    public final FaceCaptureProcessor processor;

    @Override
    public final void run() {
        this.processor.callback.onCaptureStep(111);
    }

    public ActionTask111(FaceCaptureProcessor faceCaptureProcessor) {
        this.processor = faceCaptureProcessor;
    }
}
