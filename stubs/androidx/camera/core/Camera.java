// Stand-in for CameraX's Camera (not served here): the handle returned by bindToLifecycle.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
