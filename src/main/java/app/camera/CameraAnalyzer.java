package app.camera;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import kotlin.jvm.internal.Intrinsics;

public final class CameraAnalyzer implements ImageAnalysis.Analyzer {
    public final CameraController viewModel;

    @Override
    public final void analyze(ImageProxy image) {
        Intrinsics.checkNotNullParameter(image, "image");
        CameraController controller = this.viewModel;
        // First frame only: marks the controller bound, reports the camera and the available
        // lenses, and starts the timeout clock.
        if (!controller.isBound) {
            controller.isBound = true;
            controller.callback.onCameraSetupFinished(controller.camera, controller.hasBackCamera, controller.hasFrontCamera);
            this.viewModel.lastTimestamp = System.currentTimeMillis();
        }
        long currentTimeMillis = System.currentTimeMillis();
        CameraController current = this.viewModel;
        // Frames pass on only after timeoutMillis has elapsed since the first frame. With 2000,
        // frames in the first two seconds are closed here.
        if (currentTimeMillis - current.lastTimestamp > ((long) current.timeoutMillis)) {
            current.callback.onFrameReceived(image);
            return;
        }
        image.close();
    }

    public CameraAnalyzer(CameraController cameraController) {
        this.viewModel = cameraController;
    }
}
