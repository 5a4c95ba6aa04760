/*
 * Calls FaceCaptureProcessor.processSingleFace directly, with FaceFixtures faces on a SIZE-by-SIZE
 * frame. It records what the callback reports: instruction codes, rotate instructions and
 * completed capture steps each go into their own list. setUp builds the processor on a bare
 * activity and captures one real ImageProxy from an ImageAnalysis. Tests set phase,
 * randomStepsList and lastFace by hand to reach a given step, then compare the recorded codes.
 */
package bd.gov.nidw.nid.wallet;

import static bd.gov.nidw.nid.wallet.FaceFixtures.eyes;
import static bd.gov.nidw.nid.wallet.FaceFixtures.face;
import static bd.gov.nidw.nid.wallet.FaceFixtures.turned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import app.face.capture.processor.DetectionFailureListener;
import app.face.capture.processor.FaceCaptureProcessor;

import bd.gov.nidw.nid.wallet.activities.helpers.views.BoundingBoxView;

import com.google.mlkit.vision.face.Face;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules FaceCaptureProcessor applies to each detected face. */
@RunWith(RobolectricTestRunner.class)
public class FaceCaptureProcessorTest {
    private static final int SIZE = FaceFixtures.SIZE;
    /**
     * Filled by the callback; codesFor clears codes on each call, while steps and rotations are
     * cleared only where a test does so.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Integer> steps = new ArrayList<>();
    private final List<Integer> rotations = new ArrayList<>();
    private FaceCaptureProcessor processor;
    private ImageProxy proxy;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        processor = new FaceCaptureProcessor(activity, new BoundingBoxView(activity, null), new FaceCaptureProcessor.FaceCaptureCallback() {
            @Override
            public void onFaceCaptured(Bitmap c, Bitmap l, Bitmap r, Bitmap full, Rect box) {
            }

            @Override
            public void onInstructionCode(int code) {
                codes.add(code);
            }

            @Override
            public void onRotateInstruction(int code) {
                rotations.add(code);
            }

            @Override
            public void onCaptureStep(int step) {
                steps.add(step);
            }

            @Override
            public void onDebugText(String text) {
            }

            @Override
            public void onStatusText(String text) {
            }
        });
        ImageAnalysis analysis = new ImageAnalysis.Builder().build();
        // Runnable::run runs the analyzer on the pushing thread, so proxy is already set when
        // pushFrame returns.
        analysis.setAnalyzer(Runnable::run, image -> proxy = image);
        analysis.pushFrame(TestSupport.plainJpeg(SIZE, 0x406080), 0);
    }

    private List<Integer> codesFor(Face face, ImageProxy image) {
        // Clears earlier codes and returns a copy, so the result holds only this face's codes.
        codes.clear();
        processor.processSingleFace(face, SIZE, SIZE, image);
        return new ArrayList<>(codes);
    }

    @Test
    public void sizeClassesAndTheLandmarkBand() {
        // 8% of the frame or less is too far, 25% or more too close.
        assertEquals(3, (int) codesFor(face(new Rect(0, 0, 144, 128), 0, 0, 0, 1f, 1f), null).get(0));
        assertEquals(4, (int) codesFor(face(new Rect(0, 0, 240, 240), 0, 0, 0, 1f, 1f), null).get(0));
        // With no image, the straight fixture gets no instruction.
        assertEquals(Arrays.asList(), codesFor(turned(0), null));
        // A landmark outside the central band, or a missing one, reports 5.
        Face offCentre = new Face(new Rect(160, 160, 320, 320), 0, 0, 0, 1f, 1f, Arrays.asList(
                new com.google.mlkit.vision.face.FaceLandmark(0, new android.graphics.PointF(60, 240))));
        assertEquals(Arrays.asList(5), codesFor(offCentre, null));
        // Size and landmark codes leave the processor in phase 0.
        assertEquals(0, processor.phase);
    }

    @Test
    public void frontalPoseNeedsStraightUprightLevelHead() {
        // With a frame supplied the pose checks run: turned(7) reports 1, a third angle of 51
        // reports 107, and a first angle of 16 or -16 reports 103 or 102.
        assertEquals(Arrays.asList(1), codesFor(turned(7), proxy));
        assertEquals(Arrays.asList(107), codesFor(face(new Rect(160, 160, 320, 320), 0, 0, 51, 1f, 1f), proxy));
        assertEquals(Arrays.asList(103), codesFor(face(new Rect(160, 160, 320, 320), 16, 0, 0, 1f, 1f), proxy));
        assertEquals(Arrays.asList(102), codesFor(face(new Rect(160, 160, 320, 320), -16, 0, 0, 1f, 1f), proxy));
        assertEquals(0, processor.phase);
        // Rejected poses complete no step.
        assertTrue(steps.isEmpty());
    }

    @Test
    public void aJumpOfTheHeadWhileTurningRestartsButASmallStepCaptures() {
        // Enters the left-turn step and removes it from the steps still pending, as if it had been
        // chosen.
        processor.phase = processor.phaseLeft;
        processor.randomStepsList.remove((Integer) processor.phaseLeft);
        processor.lastFace = turned(-5);
        // A move from -5 to -16 is a jump of 11; it reports 116, returns to phase 0 and leaves 3
        // entries in randomStepsList.
        assertEquals(116, (int) codesFor(turned(-16), proxy).get(0));
        assertEquals(0, processor.phase);
        assertEquals(3, processor.randomStepsList.size());

        processor.phase = processor.phaseLeft;
        processor.randomStepsList.remove((Integer) processor.phaseLeft);
        // A move from -8 to -16 is a step of 8, which captures instead of restarting.
        processor.lastFace = turned(-8);
        codesFor(turned(-16), proxy);
        // The capture records step 111 and moves on to another phase.
        assertEquals(Arrays.asList(111), steps);
        assertNotEquals(processor.phaseLeft, processor.phase);
    }

    @Test
    public void eachTurnStepHighlightsAndTicksTheCodeOfItsText() {
        for (int side : new int[] {processor.phaseLeft, processor.phaseRight}) {
            // Each side starts from the straight phase with only that side pending, so
            // advancePhase has to choose it.
            processor.resetToRotateStraightPhase();
            processor.randomStepsList.retainAll(Arrays.asList(side));
            rotations.clear();
            steps.clear();
            processor.advancePhase();
            processor.randomStepsList.add(processor.phaseStraight);
            // The first code reported in the turn phase is the instruction text that the rotation
            // and step lists must repeat.
            int text = codesFor(turned(0), proxy).get(0);
            processor.lastFace = turned(side == processor.phaseLeft ? -8 : 8);
            codesFor(turned(side == processor.phaseLeft ? -16 : 16), proxy);
            // Rotations get that code and then 118, while steps get only that code.
            assertEquals(Arrays.asList(text, 118), rotations);
            assertEquals(Arrays.asList(text), steps);
        }
    }

    @Test
    public void aFailedDetectionReleasesTheFrame() {
        // The failure listener must close the current frame; reading the planes of a closed frame
        // throws IllegalStateException.
        processor.imageProxy = proxy;
        new DetectionFailureListener(processor).onFailure(new Exception("detector failed"));
        assertThrows(IllegalStateException.class, () -> proxy.getImage().getPlanes());
    }

    @Test
    public void oneFullBlinkCompletesTheBlinkStep() {
        processor.phase = processor.phaseStraight;
        processor.randomStepsList.remove((Integer) processor.phaseStraight);
        // Open at 0.9 and then closed at 0.0 count as two hits, but they do not yet complete the
        // step.
        codesFor(eyes(0.9f), proxy);
        codesFor(eyes(0.0f), proxy);
        // A probability outside 0..1 is no reading, so it changes nothing.
        codesFor(eyes(1.5f), proxy);
        assertEquals(2, processor.poseHits);
        assertTrue(steps.isEmpty());
        // Opening again completes the blink, records step 118 and leaves the straight phase.
        codesFor(eyes(0.9f), proxy);
        assertEquals(Arrays.asList(118), steps);
        assertNotEquals(processor.phaseStraight, processor.phase);
    }
}
