/*
 * Checks camera binding on both camera screens. setUp resets ProcessCameraProvider, grants CAMERA
 * and builds one grey 480-pixel JPEG frame. Each test reads back which analysis and lens were
 * bound, then pushes that frame through getBoundAnalysis. bound() polls until an analysis exists,
 * because binding completes after setup returns.
 */
package bd.gov.nidw.nid.wallet;

import static bd.gov.nidw.nid.wallet.TestSupport.plainJpeg;
import static bd.gov.nidw.nid.wallet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.lifecycle.ProcessCameraProvider;

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;
import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Both camera screens bind the camera stand-in once CAMERA is granted and get frames through it. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * One grey frame with no code in it, reused by every push.
     */
    private byte[] frame;

    @Before
    public void setUp() throws Exception {
        ProcessCameraProvider.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        frame = plainJpeg(480, 0x808080);
    }

    private static void bound() throws InterruptedException {
        waitFor(() -> ProcessCameraProvider.getBoundAnalysis() != null);
    }

    private static FaceRecognitionActivity faceScreen() {
        // The url and jobId extras that the face screen is opened with after a scan.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceRecognitionActivity.class)
                .putExtra("url", "http://127.0.0.1:1/up").putExtra("jobId", "1");
        return Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup().get();
    }

    @Test
    public void barcodeScreenBindsCameraAndPassesFramesOnAfterTheTimeout() throws Exception {
        // With no flash unit, the barcode screen hides its flash switch once it is ready.
        ProcessCameraProvider.setFlashUnit(false);
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        View progress = activity.findViewById(R.id.activityProgressBar);
        // The progress bar shows until the first frame arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        bound();
        // The barcode screen binds lens facing 1, while the face screen below binds 0.
        assertEquals(1, ProcessCameraProvider.getBoundLensFacing());

        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.flash_swicth).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.focus_View).getVisibility());
        // Frames within timeoutMillis of the first one are closed without reaching the screen.
        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Sleeping and idling again gives any late delivery time to land before latestImageProxy
        // is checked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(activity.latestImageProxy);

        // Past the 1 s window that started at the first frame, the next frame is handed to the
        // screen.
        Thread.sleep(1100);
        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        waitFor(() -> activity.latestImageProxy != null);
    }

    @Test
    public void barcodeScreenWithoutAnyCameraShowsDeviceError() throws Exception {
        // With neither camera present, the screen shows an error dialog and hides the progress
        // bar, and the positive button finishes the screen.
        ProcessCameraProvider.setCameras(false, false);
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, activity.findViewById(R.id.activityProgressBar).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faceScreenShowsSwitchesGetsFramesAndSwitchesLens() throws Exception {
        FaceRecognitionActivity activity = faceScreen();
        bound();
        assertEquals(0, ProcessCameraProvider.getBoundLensFacing());
        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        // The first frame makes the face screen show both switches and hide the progress bar.
        waitFor(() -> activity.facingSwitch.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.flashSwitch.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activityProgressBar).getVisibility());

        // The analyzer's own timeoutMillis plus a 100 ms margin lets the next frame through to the
        // image processor.
        Thread.sleep(activity.cameraXAnalyzer.timeoutMillis + 100);
        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        waitFor(() -> activity.imageProcessor.imageProxy != null);

        // Toggling facingSwitch rebinds from lens 0 to lens 1, leaving a new analysis bound.
        activity.facingSwitch.setChecked(!activity.facingSwitch.isChecked());
        waitFor(() -> ProcessCameraProvider.getBoundLensFacing() == 1);
        assertNotNull(ProcessCameraProvider.getBoundAnalysis());
    }

    @Test
    public void aMissingLensFallsBackToTheOtherOne() throws Exception {
        // With lens 0 absent the face screen falls back to 1, and its analyzer records that
        // choice.
        ProcessCameraProvider.setCameras(false, true);
        FaceRecognitionActivity face = faceScreen();
        bound();
        assertEquals(1, ProcessCameraProvider.getBoundLensFacing());
        assertEquals(1, face.cameraXAnalyzer.lensFacing);

        // Resetting clears the face screen's binding, so bound() waits for the barcode screen's
        // own binding.
        ProcessCameraProvider.reset();
        // Here lens 1 is absent, so the barcode screen falls back to 0.
        ProcessCameraProvider.setCameras(true, false);
        Robolectric.buildActivity(BarcodeActivity.class).setup();
        bound();
        assertEquals(0, ProcessCameraProvider.getBoundLensFacing());
    }
}
