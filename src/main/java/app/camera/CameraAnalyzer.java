package app.camera;

import g.d.b.b2;
import g.d.b.m2;

public final class CameraAnalyzer implements b2.a {
    public final CameraController viewModel;

    @Override
    public final void a(m2 image) {
        j.m.b.d.d(image, "image");
        CameraController controller = this.viewModel;
        // First frame only: marks the controller bound, reports the camera and the available
        // lenses, and starts the timeout clock.
        if (!controller.isBound) {
            controller.isBound = true;
            controller.callback.onAnalysisStarted(controller.camera, controller.hasBackCamera, controller.hasFrontCamera);
            this.viewModel.lastTimestamp = System.currentTimeMillis();
        }
        long currentTimeMillis = System.currentTimeMillis();
        CameraController current = this.viewModel;
        // Frames pass on only after timeoutMillis has elapsed since the first frame. With 2000,
        // frames in the first two seconds are closed here.
        if (currentTimeMillis - current.lastTimestamp > ((long) current.timeoutMillis)) {
            current.callback.processImage(image);
            return;
        }
        image.close();
    }

    public CameraAnalyzer(CameraController cameraController) {
        this.viewModel = cameraController;
    }
}
