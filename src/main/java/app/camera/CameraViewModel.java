package app.camera;

import android.app.Application;

import g.d.c.f;
import g.q.n_2;

public final class CameraViewModel extends g.q.a {
    /**
     * Filled by FutureResultRunnable. This class never assigns it.
     */
    public n_2<f> resultLiveData;

    public CameraViewModel(Application application) {
        super(application);
    }
}
