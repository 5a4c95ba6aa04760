// Stand-in for CameraX's CameraInfo (not served here).
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();
}
