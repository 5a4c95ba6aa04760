// Stand-in for CameraX's ProcessCameraProvider (not served here): no camera device exists, so it binds
// use cases to a lifecycle for bookkeeping only; static test hooks choose the lenses and flash unit and
// expose the bound ImageAnalysis so a test can push frames into it.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private static boolean frontCamera = true;
    private static boolean backCamera = true;
    private static boolean flashUnit = true;
    private static int boundLensFacing = -1;
    private static final Map<UseCase, LifecycleOwner> bound = new LinkedHashMap<>();
    private static final Set<LifecycleOwner> observedOwners = new HashSet<>();

    private ProcessCameraProvider() {
    }

    /**
     * Hands back a future that is already completed with the single shared instance. CameraX
     * completes it only after camera initialization, which may still be running when the call
     * returns.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    public boolean hasCamera(CameraSelector selector) {
        return resolve(selector) >= 0;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        int facing = resolve(selector);
        if (facing < 0) {
            throw new IllegalArgumentException("No available camera can be found for the selector");
        }
        Lifecycle lifecycle = owner.getLifecycle();
        boolean observe = false;
        boolean hasFlash;
        synchronized (ProcessCameraProvider.class) {
            hasFlash = flashUnit;
            if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                for (UseCase useCase : useCases) {
                    // Rebinding a use case held by another owner silently moves it to this owner
                    // and to the end of the order. CameraX throws IllegalStateException in that
                    // case, and also when bindToLifecycle is not called on the main thread, which
                    // this stub never checks.
                    bound.remove(useCase);
                    bound.put(useCase, owner);
                    useCase.setBoundInternal(true);
                }
                boundLensFacing = facing;
                observe = observedOwners.add(owner);
            }
        }
        if (observe) {
            lifecycle.addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner destroyed) {
                    unbindOwner(destroyed);
                }
            });
        }
        return new StandInCamera(hasFlash);
    }

    public void unbind(UseCase... useCases) {
        synchronized (ProcessCameraProvider.class) {
            for (UseCase useCase : useCases) {
                if (bound.remove(useCase) != null) {
                    useCase.setBoundInternal(false);
                }
            }
        }
    }

    /** Test hook: which lenses exist (both by default). */
    public static synchronized void setCameras(boolean front, boolean back) {
        frontCamera = front;
        backCamera = back;
    }

    /** Test hook: whether cameras bound from now on report a flash unit (true by default). */
    public static synchronized void setFlashUnit(boolean hasFlashUnit) {
        flashUnit = hasFlashUnit;
    }

    /** Test hook: back to both lenses with a flash unit, nothing bound, no lens facing recorded. */
    public static synchronized void reset() {
        frontCamera = true;
        backCamera = true;
        flashUnit = true;
        boundLensFacing = -1;
        for (UseCase useCase : bound.keySet()) {
            useCase.setBoundInternal(false);
        }
        bound.clear();
        observedOwners.clear();
    }

    /** Test hook: the most recently bound ImageAnalysis that is still bound, or null. */
    public static synchronized ImageAnalysis getBoundAnalysis() {
        ImageAnalysis last = null;
        for (UseCase useCase : bound.keySet()) {
            if (useCase instanceof ImageAnalysis) {
                last = (ImageAnalysis) useCase;
            }
        }
        return last;
    }

    /** Test hook: lens facing of the last bindToLifecycle call, or -1 when none since reset. */
    public static synchronized int getBoundLensFacing() {
        return boundLensFacing;
    }

    private static synchronized int resolve(CameraSelector selector) {
        switch (selector.getLensFacing()) {
            case CameraSelector.LENS_FACING_FRONT:
                return frontCamera ? CameraSelector.LENS_FACING_FRONT : -1;
            case CameraSelector.LENS_FACING_BACK:
                return backCamera ? CameraSelector.LENS_FACING_BACK : -1;
            case -1:
                return backCamera ? CameraSelector.LENS_FACING_BACK
                        : frontCamera ? CameraSelector.LENS_FACING_FRONT : -1;
            default:
                return -1;
        }
    }

    private static synchronized void unbindOwner(LifecycleOwner owner) {
        List<UseCase> gone = new ArrayList<>();
        for (Map.Entry<UseCase, LifecycleOwner> entry : bound.entrySet()) {
            if (entry.getValue() == owner) {
                gone.add(entry.getKey());
            }
        }
        for (UseCase useCase : gone) {
            bound.remove(useCase);
            useCase.setBoundInternal(false);
        }
        observedOwners.remove(owner);
    }

    private static final class StandInCamera implements Camera, CameraControl, CameraInfo {
        private final boolean hasFlash;
        private volatile boolean torch;

        StandInCamera(boolean hasFlash) {
            this.hasFlash = hasFlash;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public boolean hasFlashUnit() {
            return hasFlash;
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean enable) {
            torch = enable;
            ResolvableFuture<Void> future = ResolvableFuture.create();
            future.set(null);
            return future;
        }
    }
}
