// Stand-in for CameraX's CameraControl (not served here): implementations keep the torch state.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
