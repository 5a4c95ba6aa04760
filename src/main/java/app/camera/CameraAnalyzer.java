/*
 * Analyzes camera frames and holds them back for a while after camera setup. On the first frame it
 * marks the shared CameraController as bound and reports setup through the controller's callback,
 * passing the camera and whether back and front cameras exist. It then records the start time.
 * Later frames are either passed to onFrameReceived or closed, depending on how much time has
 * passed since that start.
 */
package app.camera;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import kotlin.jvm.internal.Intrinsics;

public final class CameraAnalyzer implements ImageAnalysis.Analyzer {
    public final CameraController controller;

    @Override
    public final void analyze(ImageProxy image) {
        Intrinsics.checkNotNullParameter(image, "image");
        if (!controller.isBound) {
            controller.isBound = true;
            controller.callback.onCameraSetupFinished(controller.camera, controller.hasBackCamera, controller.hasFrontCamera);
            // lastTimestamp is written only here, on the first frame. So the delay is a one-time
            // warm-up, not a per-frame throttle: once timeoutMillis has passed, every frame goes
            // through.
            controller.lastTimestamp = System.currentTimeMillis();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Frames pass on only after timeoutMillis has elapsed since the first frame. With 1000,
        // frames in the first second are closed here.
        if (currentTimeMillis - controller.lastTimestamp > controller.timeoutMillis) {
            // The image is not closed on this path, so closing it is left to onFrameReceived.
            controller.callback.onFrameReceived(image);
            return;
        }
        // Closing releases the frame buffer so CameraX can deliver the next image.
        image.close();
    }

    public CameraAnalyzer(CameraController cameraController) {
        this.controller = cameraController;
    }
}
