/*
 * Holds a LiveData slot for the ProcessCameraProvider, which FutureResultRunnable fills once the
 * provider future completes.
 */
package app.camera;

import android.app.Application;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public final class CameraViewModel extends AndroidViewModel {
    public MutableLiveData<ProcessCameraProvider> resultLiveData;

    public CameraViewModel(Application application) {
        super(application);
    }
}
