/*
 * Copies the result of a ProcessCameraProvider future into CameraViewModel.resultLiveData when
 * run. future.get() blocks if the future has not completed yet. An execution failure or an
 * interrupt is logged, and the LiveData keeps its old value.
 */
package app.camera;

import android.util.Log;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public final class FutureResultRunnable implements Runnable {
    public final CameraViewModel viewModel;
    public final ListenableFuture<ProcessCameraProvider> future;

    public FutureResultRunnable(CameraViewModel cameraViewModel, ListenableFuture<ProcessCameraProvider> future) {
        this.viewModel = cameraViewModel;
        this.future = future;
    }

    @Override
    public final void run() {
        CameraViewModel viewModel = this.viewModel;
        Objects.requireNonNull(viewModel);
        try {
            // LiveData.setValue must be called on the main thread, so this runnable has to execute
            // there.
            viewModel.resultLiveData.setValue(future.get());
        } catch (ExecutionException | InterruptedException e) {
            Log.e("CameraXViewModel", "Unhandled exception", e);
        }
    }
}
