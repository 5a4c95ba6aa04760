/*
 * Runnable that sends a frame rate as status text such as "20 fps" to the processor's callback;
 * DetectionSuccessListener posts it to the UI thread.
 */
package app.face.capture.processor;

public final class ShowFpsTask implements Runnable {
    public final FaceCaptureProcessor processor;
    public final int fps;

    @Override
    public final void run() {
        String text = this.fps + " fps";
        this.processor.callback.onStatusText(text);
    }

    public ShowFpsTask(FaceCaptureProcessor faceCaptureProcessor, int fps) {
        this.processor = faceCaptureProcessor;
        this.fps = fps;
    }
}
