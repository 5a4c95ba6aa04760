// Stand-in for CameraX's UseCase (not served here): common base type of Preview and ImageAnalysis.
package androidx.camera.core;

public abstract class UseCase {
    private int bindState; // 0 = never bound, 1 = bound, 2 = unbound after being bound

    UseCase() {
    }

    /** Stand-in bookkeeping, called by ProcessCameraProvider on bind/unbind; not for app code. */
    public final synchronized void setBoundInternal(boolean bound) {
        bindState = bound ? 1 : 2;
    }

    final synchronized boolean isDetached() {
        return bindState == 2;
    }
}
