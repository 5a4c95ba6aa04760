package app.camera

import android.app.Application
import android.util.Size

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Objects

/**
 * Waits for a camera provider, records which lenses exist, then binds preview and analysis for
 * lensFacing to the lifecycle owner.
 */
class CameraController(
    context: AppCompatActivity,
    private val previewView: PreviewView,
    @JvmField val callback: CameraCallback
) {
    private val lifecycleOwner: AppCompatActivity = context

    // Callback interface to communicate with the host screen
    interface CameraCallback {
        fun onFrameReceived(imageProxy: ImageProxy)
        fun onCameraSetupFinished(
            camera: Camera?,
            hasBackCamera: Boolean,
            hasFrontCamera: Boolean
        )
    }

    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null

    @JvmField var hasFrontCamera = false
    @JvmField var hasBackCamera = false
    @JvmField var camera: Camera? = null
    @JvmField var targetResolution: Size? = null
    @JvmField var isBound = false

    // lens facing value used by the camera filter
    @JvmField var lensFacing = 1
    /**
     * Only 0 counts as the front lens, so the starting value 1, the back lens, does not.
     */
    fun isFrontLens(): Boolean = lensFacing == 0

    companion object {
        /**
         * Builds the preview and analysis use cases and binds them, for the selected lens,
         * to the lifecycle owner.
         */
        fun CameraController.bindCamera(
            provider: ProcessCameraProvider
        ) {
            val previewUseCaseBuilder = Preview.Builder()
            // When targetResolution is null, no resolution option is set on either builder.
            targetResolution?.let { previewUseCaseBuilder.setTargetResolution(it) }
            preview = previewUseCaseBuilder.build()
            preview!!.setSurfaceProvider(previewView.surfaceProvider)

            val analysisUseCaseBuilder = ImageAnalysis.Builder()

            targetResolution?.let { analysisUseCaseBuilder.setTargetResolution(it) }
            analysisUseCaseBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)

            imageAnalysis = analysisUseCaseBuilder.build()

            // Attach the analyzer, run on the main thread executor
            val analysis = imageAnalysis!!
            val executor = ContextCompat.getMainExecutor(lifecycleOwner)
            val analyzer: ImageAnalysis.Analyzer = CameraAnalyzer(this)
            analysis.setAnalyzer(executor, analyzer)

            val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

            // On failure camera stays null, which turns setTorchEnabled into a no-op.
            camera = try {
                // bindToLifecycle will throw IllegalArgumentException
                // if the provided camera selector doesn't resolve a camera.
                provider.bindToLifecycle(lifecycleOwner, cameraSelector, imageAnalysis!!, preview!!)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .recordException(e)
                callback.onCameraSetupFinished(null, hasBackCamera, hasFrontCamera)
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
            cameraProvider?.unbind(previewUseCaseNullable)
            cameraProvider?.unbind(imageAnalysis)
            isBound = false
        }
    }

    fun setTorchEnabled(enabled: Boolean) {
        camera?.let { cameraNullable ->
            cameraNullable.cameraControl.enableTorch(enabled)
        }
    }

    @JvmField
    val timeoutMillis: Long = 1000L
    @JvmField
    var lastTimestamp: Long = -1L

    fun observeCameraProvider() {
        // Look up the view model in the owner's store, creating it when missing
        val application = lifecycleOwner.application
        val cameraXViewModel = ViewModelProvider(
            lifecycleOwner,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(CameraViewModel::class.java)

        // Provider setup runs once per view model. Later calls only observe again.
        if (cameraXViewModel.resultLiveData == null) {
            cameraXViewModel.resultLiveData = MutableLiveData()
            val viewModelApplication = cameraXViewModel.getApplication<Application>()
            Objects.requireNonNull(viewModelApplication)

            // Initialize the shared camera provider instance once
            val providerFuture = ProcessCameraProvider.getInstance(viewModelApplication)

            val listener = FutureResultRunnable(cameraXViewModel, providerFuture)
            providerFuture.addListener(listener, ContextCompat.getMainExecutor(viewModelApplication))
        }

        // This runs on each provider delivery. The lens flags are only ever set, never cleared.
        cameraXViewModel.resultLiveData.observe(lifecycleOwner) { provider ->
            cameraProvider = provider

            // A selector that matches no camera is read here as "lens absent".
            val frontCameraFound = cameraProvider!!.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
            if (frontCameraFound) {
                hasFrontCamera = true
            }

            val backCameraFound = cameraProvider!!.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
            if (backCameraFound) {
                hasBackCamera = true
            }

            if (!hasFrontCamera && !hasBackCamera) {
                callback.onCameraSetupFinished(null, false, false)
                return@observe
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
            }

            bindCamera(cameraProvider!!)
        }
    }
}
