package app.face.capture.processor;

public final class ShowFpsTask implements Runnable {
    public final FaceCaptureProcessor activity;
    public final int fps;

    @Override
    public final void run() {
        // Runs through runOnUiThread and shows text such as "25 fps".
        String text = this.fps + " fps";
        this.activity.callback.onStatusText(text);
    }

    public ShowFpsTask(FaceCaptureProcessor faceCaptureProcessor, int i) {
        this.activity = faceCaptureProcessor;
        this.fps = i;
    }
}
