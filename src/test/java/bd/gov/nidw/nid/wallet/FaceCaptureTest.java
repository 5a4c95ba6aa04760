/*
 * Walks the face screen's guided capture under Robolectric by choosing the faces the detector
 * reports with FaceDetection.setFaces and then pushing a frame into the bound camera analysis. A
 * frame counts as handled once the processor's timeoutStart changes. setUp starts the activity
 * with camera permission and waits for the analysis use case to bind. It then pushes one frame and
 * sleeps past the analyzer's timeoutMillis before any test runs. The first test follows whatever
 * order of left, right and blink phases the processor picked, so it reads processor.phase rather
 * than assuming a fixed sequence.
 */
package bd.gov.nidw.nid.wallet;

import static bd.gov.nidw.nid.wallet.FaceFixtures.eyes;
import static bd.gov.nidw.nid.wallet.FaceFixtures.turned;
import static bd.gov.nidw.nid.wallet.TestSupport.plainJpeg;
import static bd.gov.nidw.nid.wallet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import app.face.capture.processor.FaceCaptureProcessor;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guided capture on the face screen, driven by camera frames and the detector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {
    private FaceRecognitionActivity activity;
    private FaceCaptureProcessor processor;
    /**
     * One plain JPEG is reused for every frame; what the detector reports comes from
     * FaceDetection.setFaces, not from these pixels.
     */
    private byte[] frame;

    @Before
    public void setUp() throws Exception {
        // Clears static camera provider state left by an earlier test, so getBoundAnalysis below
        // reflects this activity's binding only.
        ProcessCameraProvider.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 480 pixels square, the frame size the fixture faces are laid out in.
        frame = plainJpeg(FaceFixtures.SIZE, 0x8090a0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceRecognitionActivity.class)
                .putExtra("url", "http://127.0.0.1:1/up").putExtra("jobId", "1");
        activity = Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup().get();
        processor = activity.imageProcessor;
        // The analysis is bound asynchronously, so poll until it exists before pushing frames.
        waitFor(() -> ProcessCameraProvider.getBoundAnalysis() != null);
        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first frame carries no chosen faces; after running posted UI work, the sleep
        // outlasts the analyzer's timeout window by 100 ms.
        Thread.sleep(activity.cameraXAnalyzer.timeoutMillis + 100);
    }

    @After
    public void tearDown() {
        // Resets the reported faces so a later test does not inherit this test's faces.
        FaceDetection.setFaces(null);
    }

    /** Pushes one frame showing the faces and waits until the processor is done with it. */
    private void show(Face... faces) throws InterruptedException {
        FaceDetection.setFaces(Arrays.asList(faces));
        long before = processor.timeoutStart;
        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        // Waiting on a changed timeoutStart proves this exact frame reached the processor; the
        // short sleep keeps consecutive frames apart in time for the next call's wait.
        waitFor(() -> processor.timeoutStart != before);
        Thread.sleep(2);
    }

    private String text() {
        return activity.infoTextView.getText().toString();
    }

    /**
     * INVISIBLE and GONE both count as not ticked.
     */
    private boolean tick(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void capturesFrontalThenTheRandomStepsAndHandsOnTheFrontalCropBox() throws Exception {
        // No face, two faces, then one filling 400x400 of the 480 frame: each gives its own hint
        // before any capture step can complete.
        show();
        assertEquals(activity.getString(R.string.face_detection_assist_no_face), text());
        show(turned(0), turned(0));
        assertEquals(activity.getString(R.string.face_detection_assist_multiple_face), text());
        show(FaceFixtures.face(new android.graphics.Rect(0, 0, 400, 400), 0, 0, 0, 0.9f, 0.9f));
        assertEquals(activity.getString(R.string.face_detection_assist_too_close), text());

        // Three frontal, eyes-open, zero-yaw frames complete the frontal step, marked by
        // checkImageView2.
        for (int i = 0; i < 3; i++) {
            show(turned(0));
        }
        assertTrue(tick(R.id.checkImageView2));
        // The left phase ticks code 111 and the right phase 110, the codes of their texts; the face
        // screen starts on lens 0, the front lens, so those swap sides.
        int leftTick = R.id.checkImageView1;
        int rightTick = R.id.checkImageView3;
        // Yaw carries over between phases. Going left first steps 0 → -8 → -16; a right phase
        // afterwards steps -8, 0, 8, 16.
        float yaw = 0;
        // The loop reacts to the current phase until phaseDone, whatever order the random steps
        // take.
        while (processor.phase != processor.phaseDone) {
            int phase = processor.phase;
            if (phase == processor.phaseStraight) {
                // Open, closed, open eyes form a blink, which completes the straight phase.
                show(eyes(0.9f));
                show(eyes(0.0f));
                show(eyes(0.9f));
                assertTrue(tick(R.id.checkImageView4));
            } else {
                float target = phase == processor.phaseLeft ? -16 : 16;
                while (yaw != target) {
                    yaw += Math.signum(target - yaw) * 8;
                    show(turned(yaw));
                }
                assertTrue(tick(phase == processor.phaseLeft ? leftTick : rightTick));
            }
            // Each pass must move the phase on, otherwise the while loop would never end.
            assertFalse(processor.phase == phase);
        }
        // The crop box is set asynchronously after the last phase. It must equal the box derived
        // from the fixture's eye and nose points, and the full bitmap keeps the 480 frame width.
        waitFor(() -> activity.faceBoxCRect != null);
        assertEquals(FaceFixtures.FRONTAL_CROP, activity.faceBoxCRect);
        assertEquals(FaceFixtures.SIZE, activity.fullCBitmap.getWidth());
    }

    @Test
    public void theTimeoutRestartsTheSequenceAndTheInfoDialogPausesFrames() throws Exception {
        // Completing the frontal step moves the processor off phase 0.
        for (int i = 0; i < 3; i++) {
            show(turned(0));
        }
        assertTrue(processor.phase != 0);
        // Thirty seconds of main-looper time trigger the timeout, which returns to phase 0 with
        // three random steps again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, processor.phase);
        assertEquals(3, processor.randomStepsList.size());

        // With the info dialog showing, a pushed frame must leave timeoutStart untouched; idling
        // before and after the 300 ms sleep gives any analysis work time to finish before the
        // comparison.
        activity.findViewById(R.id.info_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(processor.dialogShowing);
        long before = processor.timeoutStart;
        ProcessCameraProvider.getBoundAnalysis().pushFrame(frame, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, processor.timeoutStart);

        activity.faceDetectionInfoDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(processor.dialogShowing);
        // show only returns once timeoutStart changes, so this proves frames reach the processor
        // again after dismissal.
        show(turned(0));
    }
}
