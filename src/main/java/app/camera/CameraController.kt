package app.camera

import android.util.Size

import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import g.b.c.h_2
import g.d.b.b2
import g.d.b.l1
import g.d.b.m2
import g.d.b.q1
import g.d.b.t2
import g.d.b.v1
import g.d.b.f3.b1
import g.d.b.f3.h1
import g.d.b.f3.p1
import g.d.b.f3.w0
import g.d.c.f
import g.q.n_2
import g.q.s
import g.q.t
import g.q.u
import g.q.w

import h.c.d.m.i_2

import java.util.Objects

/**
 * Waits for a camera provider, records which lenses exist, then binds preview and analysis for
 * lensFacing to the lifecycle owner.
 */
class CameraController(
    context: h_2,
    private val previewView: PreviewView,
    private val callback: CameraCallback
) {
    private val lifecycleOwner: h_2 = context

    // Callback interface to communicate with the host screen
    interface CameraCallback {
        fun onError(imageProxy: m2)
        fun onCameraUnavailable(
            camera: l1?,
            hasFrontCamera: Boolean,
            hasBackCamera: Boolean
        )
    }

    private var cameraProvider: f? = null
    private var preview: t2? = null
    private var imageAnalysis: b2? = null

    private var hasFrontCamera = false
    private var hasBackCamera = false
    private var camera: l1? = null
    private var targetResolution: Size? = null
    private var isBound = false

    // lens facing value used by the camera filter
    private var lensFacing = 1
    /**
     * Only 0 counts as the back lens, so the starting value 1 does not.
     */
    fun isBackLens(): Boolean = lensFacing == 0

    companion object {
        /**
         * Builds the preview and analysis use cases and binds them, for the selected lens,
         * to the lifecycle owner.
         */
        fun CameraController.bindCamera(
            provider: f
        ) {
            val strategy = w0.c_2.OPTIONAL

            val previewUseCaseBuilder = t2.b()
            // When targetResolution is null, no resolution option is set on either builder.
            targetResolution?.let { previewUseCaseBuilder.a.C(h1.g_3, strategy, it) }
            preview = previewUseCaseBuilder.c()
            preview!!.C(previewView.surfaceProvider)

            val analysisUseCaseBuilder = b2.c_2(p1.A())

            targetResolution?.let { analysisUseCaseBuilder.a.C(h1.g_3, strategy, it) }
            analysisUseCaseBuilder.a.C(b1.w, strategy, 0)

            if (analysisUseCaseBuilder.a.b(h1.e, null) != null &&
                analysisUseCaseBuilder.a.b(h1.g_3, null) != null
            ) {
                throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
            }
            imageAnalysis = b2(analysisUseCaseBuilder.b())

            // Attach the analyzer, run on the main thread executor
            val analysis = imageAnalysis!!
            val executor = ContextCompat.getMainExecutor(lifecycleOwner)
            val analyzer: b2.a = CameraAnalyzer(this)
            // Both locks are held while the analyzer and executor are replaced, so they change
            // together. k() runs only for the first analyzer, while n is still null.
            synchronized(analysis.m) {
                val analyzerHolder = analysis.l
                val forwardingAnalyzer = b2.a { image -> analyzer.a(image) }
                synchronized(analyzerHolder.r) {
                    analyzerHolder.a_4 = forwardingAnalyzer
                    analyzerHolder.g_3 = executor
                }
                if (analysis.n == null) {
                    analysis.k()
                }
                analysis.n = analyzer
            }

            val cameraSelector = g.d.b.s1(linkedSetOf<q1>(g.d.b.f3.l1(lensFacing)))

            // On failure camera stays null, which turns setTorchEnabled into a no-op.
            camera = try {
                // bindToLifecycle will throw IllegalArgumentException
                // if the provided camera selector doesn't resolve a camera.
                provider.a(lifecycleOwner, cameraSelector, imageAnalysis!!, preview!!)
            } catch (e: Exception) {
                i_2.a()
                    .b(e)
                null
            }
        }
    }

    /**
     * Does nothing unless both use cases have been built. The calls are skipped while
     * cameraProvider is null.
     */
    fun unbindUseCases() {
        val previewUseCaseNullable = preview
        if (previewUseCaseNullable != null && imageAnalysis != null) {
            cameraProvider?.b(previewUseCaseNullable)
            cameraProvider?.b(imageAnalysis)
            isBound = false
        }
    }

    fun setTorchEnabled(enabled: Boolean) {
        camera?.let { cameraNullable ->
            cameraNullable.g().i(enabled)
        }
    }

    val timeoutMillis: Long = 1000L
    var lastTimestamp: Long = -1L

    fun observeCameraProvider() {
        // Look up the view model in the owner's store, creating it when missing
        val application = lifecycleOwner.application
        // The factory is created once and cached in s.b for later calls.
        if (s.b == null) {
            s.b = s(application)
        }
        val factory: t = s.b
        val store = lifecycleOwner.n()
        val canonicalName = CameraXViewModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // This fixed key lets later calls find the same CameraXViewModel. An entry that gets
        // replaced has a() called on it.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
        var viewModel = store.a[key]
        if (CameraXViewModel::class.java.isInstance(viewModel)) {
            if (factory is w) {
                Objects.requireNonNull(factory)
            }
        } else {
            viewModel = if (factory is u) {
                factory.b(key, CameraXViewModel::class.java)
            } else {
                factory.a(CameraXViewModel::class.java)
            }
            val previousViewModel = store.a.put(key, viewModel)
            previousViewModel?.a()
        }
        val cameraXViewModel = viewModel as CameraXViewModel

        // Provider setup runs once per view model. Later calls only observe again.
        if (cameraXViewModel.c == null) {
            cameraXViewModel.c = n_2()
            val viewModelApplication = cameraXViewModel.b
            Objects.requireNonNull(viewModelApplication)

            // Initialize the shared camera provider instance once
            val providerInstance = f.g_3
            // The init future is created under the lock, so concurrent callers share one
            // initialization.
            val initFuture = synchronized(providerInstance.a_4) {
                var future = providerInstance.b_3
                if (future == null) {
                    val cameraX = v1(viewModelApplication, null)
                    future = g.b.a.o(g.d.c.b(providerInstance, cameraX))
                    providerInstance.b_3 = future
                }
                future
            }

            val providerTransform = g.d.c.c_2(viewModelApplication)
            val directExecutor = g.b.a.j()
            val asyncTransform = g.d.b.f3.n2.k.f(providerTransform)
            val providerFuture = g.d.b.f3.n2.k.c_2(asyncTransform, initFuture)
            initFuture.f(providerFuture, directExecutor)

            val listener = CameraProviderListener(cameraXViewModel, providerFuture)
            providerFuture.k.f(listener, ContextCompat.getMainExecutor(cameraXViewModel.b))
        }

        // This runs on each provider delivery. The lens flags are only ever set, never cleared.
        cameraXViewModel.c.e(lifecycleOwner) { provider ->
            cameraProvider = provider

            // A selector that matches no camera throws IllegalArgumentException, which is read
            // here as "lens absent".
            val frontCameraFound = try {
                g.d.b.s1.b.d(cameraProvider!!.e_3.a_4.a())
                true
            } catch (e: IllegalArgumentException) {
                false
            }
            if (frontCameraFound) {
                hasFrontCamera = true
            }

            val backCameraFound = try {
                g.d.b.s1.c.d(cameraProvider!!.e_3.a_4.a())
                true
            } catch (e: IllegalArgumentException) {
                false
            }
            if (backCameraFound) {
                hasBackCamera = true
            }

            if (!hasFrontCamera) {
                // Default to back camera if front camera not available
                if (lensFacing == 0) {
                    lensFacing = 1
                }
            } else if (!hasBackCamera) {
                if (lensFacing == 1) {
                    lensFacing = 0
                }
            } else if (!hasFrontCamera && !hasBackCamera) {
                callback.onCameraUnavailable(null, false, false)
                return@e
            }

            bindCamera(cameraProvider!!)
        }
    }
}
