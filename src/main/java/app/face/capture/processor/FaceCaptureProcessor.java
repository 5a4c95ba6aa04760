/*
 * Guides one face at a time through a capture sequence built on ML Kit face results. Each frame's
 * face is checked for size, landmark placement and head angles, then fed to a phase machine. The
 * machine first waits for a steady frontal pose, then visits the left turn, right turn and blink
 * steps in random order, cropping a bitmap for the front and for each turn. processSingleFace is
 * the per-frame entry: it draws the box through drawFaceBoxes and posts instruction codes and
 * debug text to the callback on the UI thread. Shared state (phase, randomStepsList, lastFace,
 * stableFrameCount, the blink counters and the captured faces) is rewound by
 * resetToRotateStraightPhase on a size or landmark failure, a sudden yaw jump during a turn, or
 * the 30-second timeout. When advancePhase finds the step list empty it cancels the timeout and
 * posts the crops to FaceCropTask.
 */
package app.face.capture.processor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import app.util.Utils;

import bd.gov.nidw.nid.wallet.activities.helpers.views.BoundingBoxView;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.face.FaceLandmark;

import unnamed.RotateInstructionRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Tracks a single detected face through a randomised rotate/blink sequence,
 * crops the captured poses and reports instructions and debug text through
 * FaceCaptureCallback.
 */
public final class FaceCaptureProcessor {
    public final Activity activity;
    public final BoundingBoxView boundingBoxView;
    public final FaceCaptureCallback callback;
    public final String logTag = "FaceDetectorProcessor";

    /**
     * Chooses the horizontal placement in drawFaceBoxes; when true, box centres are reflected
     * across the view width so boxes sit as in a mirror image of the frame.
     */
    public boolean isMirrored = true;

    /*-- Rotation Steps Start (Enum the steps) --*/
    public final int phaseLeft = 2;
    /**
     * Phase values compared against phase. The unnamed value 0 is the frontal wait and phaseDone
     * ends the sequence. Only phaseLeft, phaseRight and phaseStraight are ever placed in
     * randomStepsList.
     */
    public final int phaseRight = 1;
    public final int phaseDone = 3;
    public final int phaseAny = 5;
    public final int phaseStraight = 6;
    /**
     * poseStateOpen marks that both eyes were last seen open during the blink step; poseState goes
     * back to 0 once both are seen closed.
     */
    public final int poseStateOpen = 1;
    public int poseState = 0; // 0 = idle, 1 = open seen
    public int poseHits = 0;  // count of eye open/close transitions
    /*-- Rotation Steps End --*/

    public int stableFrameCount;
    /**
     * ML Kit client configured in the constructor with all landmarks and eye classification, both
     * of which processSingleFace reads.
     */
    public FaceDetector faceDetector;

    /**
     * Crops of the right turn, the front and the left turn. Each capture overwrites its crop, and
     * advancePhase hands all three to FaceCropTask when the sequence ends.
     */
    public Bitmap rightBitmap;
    public Bitmap centerBitmap;
    public ImageProxy imageProxy; // nullable
    public Face frontFace; // nullable
    public Face leftFace; // nullable
    public Face rightFace; // nullable
    /**
     * Face from the previous processed frame, used for the stability and yaw-jump comparisons. It
     * is null after a reset, which makes the next frontal frame start counting afresh.
     */
    public Face lastFace; // nullable
    public Bitmap leftBitmap; // nullable
    public boolean isOverlayFlipped; // forces the boxes' flag to true when set
    public boolean dialogShowing; // while set, frames are dropped

    /**
     * Instruction codes sent through notifyCallback, among them:
     * 3: face too far,
     * 4: face too close,
     * 5: landmarks not found,
     * 115: timeout
     */
    public final Handler mainHandler;

    /**
     * Uncropped frame taken at the frontal capture, read through getFullBitmap for the centre crop
     * and later by FaceCropTask.
     */
    public Bitmap fullBitmap;

    /**
     * Steps still to run after the front capture. advancePhase removes one random entry per call,
     * and resetToRotateStraightPhase refills all three.
     */
    public final ArrayList<Integer> randomStepsList;
    /**
     * Current step; it starts at 0, the frontal wait.
     */
    public int phase;

    public long timeoutStart;
    /**
     * Posted on mainHandler when the front is captured and removed on reset or completion.
     */
    public final Runnable timeoutRunnable;


    // Callback used to update UI/state.
    public interface FaceCaptureCallback {

        void onFaceCaptured(Bitmap bmpC, Bitmap bmpL, Bitmap bmpR,
                            Bitmap bmpCFull, Rect bbox);

        /**
         * Receives codes from notifyCallback, always on the UI thread.
         */
        void onInstructionCode(int code);

        /**
         * Receives the hint for the step chosen in advancePhase: 118, 111 or 110.
         */
        void onRotateInstruction(int code);

        void onCaptureStep(int step);

        /**
         * Receives the text built by updateDebugInfo.
         */
        void onDebugText(String text);

        void onStatusText(String text);
    }

    /**
     * Holds three landmark positions truncated to integer pixels. The constructor throws
     * NullPointerException if any landmark is null.
     */
    public static final class LandmarkPoints {
        public Point thirdPoint;
        public Point firstPoint;
        public Point secondPoint;

        public LandmarkPoints(FaceLandmark first, FaceLandmark second, FaceLandmark third) {
            super();
            Objects.requireNonNull(first);
            this.firstPoint = new Point((int) first.getPosition().x, (int) first.getPosition().y);
            Objects.requireNonNull(second);
            this.secondPoint = new Point((int) second.getPosition().x, (int) second.getPosition().y);
            Objects.requireNonNull(third);
            this.thirdPoint = new Point((int) third.getPosition().x, (int) third.getPosition().y);
        }

    }

    /**
     * Seeds the step list with left, right and straight. It binds mainHandler to the main looper
     * so the timeout runs on the UI thread, and builds the detector. setMinFaceSize(0.5F) tells ML
     * Kit to skip faces whose width is under half the image width.
     */
    public FaceCaptureProcessor(Activity activity, BoundingBoxView boundingBoxView, FaceCaptureCallback callback) {
        this.activity = activity;
        this.boundingBoxView = boundingBoxView;
        this.callback = callback;

        ArrayList<Integer> collections = new ArrayList<>();
        collections.add(phaseLeft);
        collections.add(phaseRight);
        collections.add(phaseStraight);

        randomStepsList = collections;
        mainHandler = new Handler(Looper.getMainLooper());
        // init phases
        phase = 0;

        // build the ML Kit face detector for these options
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setMinFaceSize(0.5F)
                .build();
        faceDetector = FaceDetection.getClient(options);

        timeoutStart = -1L;

        // The timeout reports 115 and rewinds every phase field, so the user must show a steady
        // frontal face again.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                notifyCallback(115);
                Log.i("random", "timeout: ");
                resetToRotateStraightPhase();
            }
        };

        new Handler(Looper.getMainLooper());


    }

    /**
     * Clamps the face box to the bitmap bounds before copying, since ML Kit boxes can extend past
     * the frame and createBitmap throws for out-of-range regions. For a 480-wide bitmap, a box
     * from -12 to 500 becomes 0 to 479. The matrix rotates the copied region by the head's Z angle
     * with filtering, so the result can be larger than the box.
     */
    public final Bitmap cropFace(Bitmap originalBitmap, Face mainFace) {
        Rect bbox = new Rect();
        Rect rect = mainFace.getBoundingBox();
        bbox.top = (rect.top < 0 ? 0 : rect.top);
        bbox.left = (rect.left < 0 ? 0 : rect.left);
        bbox.right = (rect.right >= originalBitmap.getWidth() ? originalBitmap.getWidth() - 1 : rect.right);
        bbox.bottom = (rect.bottom >= originalBitmap.getHeight() ? originalBitmap.getHeight() - 1 : rect.bottom);
        int left = bbox.left;
        int top = bbox.top;
        int width = bbox.width();
        Matrix matrix = new Matrix();
        matrix.postRotate(mainFace.getHeadEulerAngleZ());
        return Bitmap.createBitmap(originalBitmap, left, top, width, bbox.height(), matrix, true);
    }

    /**
     * When mask bit 2 is set, the threshold is fixed at 45° and yAngleFace is ignored. Every call
     * here passes mask 2, so a face counts as turned left only at Y ≤ -45°, beyond the -45..-15
     * window of isSlightlyLeft.
     */
    public static boolean isFacingLeft(FaceCaptureProcessor processor, Face leftFace, float yAngleFace, int mask) {
        float threshold = (mask & 2) != 0 ? 45.0F : yAngleFace;
        return leftFace.getHeadEulerAngleY() <= -threshold;
    }


    /**
     * Compares box area to frame area as a percentage: 8% or less is too far (3), 25% or more is
     * too close (4). In a 480×640 frame, a 160×160 box covers 25600/307200 ≈ 8.3% and passes,
     * while a 150×150 box at ≈ 7.3% is too far.
     */
    public final int classifyFaceSize(Face mainFace, int width, int height) {
        Rect box = mainFace.getBoundingBox();
        double percentage = (box.width() * box.height()) * 100.0 / (height * width);
        if (percentage <= 8.0) {
            return 3; // Too far
        } else if (percentage >= 25.0) {
            return 4; // Too Close
        } else {
            return 8; // All good
        }
    }


    /**
     * Handles one frame in this order: size check, landmark check, phase gate, then roll, pitch
     * and yaw-jump checks, and finally the capture action for the current phase. A null imageProxy
     * only draws the box and debug text, because every capture needs the frame bitmap.
     */
    public final void processSingleFace(final Face mainFace, final int width, final int height, final ImageProxy imageProxy) {
        // Size and landmark failures restart the whole sequence, not just the current step, and
        // each draws the box flagged.
        if (classifyFaceSize(mainFace, width, height) == 3) {
            drawSingleFaceBox(mainFace, width, height, true);
            notifyCallback(3);
            updateDebugInfo(mainFace, width, height);
            Log.i("random", "startSingleFaceProcessing: face too far");
            resetToRotateStraightPhase();
            return;
        } else if (classifyFaceSize(mainFace, width, height) == 4) {
            drawSingleFaceBox(mainFace, width, height, true);
            notifyCallback(4);
            updateDebugInfo(mainFace, width, height);
            Log.i("random", "startSingleFaceProcessing: face too close");
            resetToRotateStraightPhase();
            return;
        } else {
            // All ten landmarks must be detected and lie inside the central band of the frame.
            // With width 480, x must be between 80 and 400, and the same applies to y with height;
            // otherwise code 5 is sent.
            int[] landmarks = {FaceLandmark.MOUTH_BOTTOM, FaceLandmark.MOUTH_RIGHT, FaceLandmark.MOUTH_LEFT,
                    FaceLandmark.RIGHT_EYE, FaceLandmark.LEFT_EYE, FaceLandmark.RIGHT_EAR, FaceLandmark.LEFT_EAR,
                    FaceLandmark.RIGHT_CHEEK, FaceLandmark.LEFT_CHEEK, FaceLandmark.NOSE_BASE};
            boolean allLandMarksFound = true;
            for (int landmarkType : landmarks) {
                FaceLandmark landmark = mainFace.getLandmark(landmarkType);
                if (landmark != null) {
                    Point position = new Point((int) landmark.getPosition().x, (int) landmark.getPosition().y);

                    // Using a common threshold for all landmarks can make the check more efficient.
                    if (position.x < width / 6.0 || position.y < height / 6.0 || position.x > width * (6.0 - 1) / 6.0 || position.y > height * (6.0 - 1) / 6.0) {
                        // Point is outside the valid range
                        allLandMarksFound = false;
                        break;
                    }
                } else {
                    // Landmark not found
                    allLandMarksFound = false;
                    break;
                }
            }

            if (!allLandMarksFound) {
                drawSingleFaceBox(mainFace, width, height, true);
                notifyCallback(5);
                updateDebugInfo(mainFace, width, height);
                Log.i("random", "startSingleFaceProcessing: landmarks not found");
                resetToRotateStraightPhase();
                return;
            }
        }

        // Without a frame nothing can be captured, and lastFace is left unchanged.
        if (imageProxy == null) {
            drawSingleFaceBox(mainFace, width, height, false);
            updateDebugInfo(mainFace, width, height);
            return;
        } else {
            // Timeout length in seconds, armed when the front is captured; it covers the turn and
            // blink steps.
            int timeoutSeconds = 30;

            boolean entered = false;

            // frontal: the head must not be turned
            if (this.phase == 0) {
                // The frontal wait accepts only -7° < Y < 7°. A wider yaw sends code 1 and zeroes
                // the stability count.
                float yaw = mainFace.getHeadEulerAngleY();
                float VALID_MAX = 7.0f;
                float VALID_MIN = -7.0F;
                entered = true;

                boolean turnedRight = (yaw >= VALID_MAX) ? true : false;
                boolean turnedLeft = (yaw <= VALID_MIN) ? true : false;
                if (turnedRight || turnedLeft) {
                    drawSingleFaceBox(mainFace, width, height, true);
                    notifyCallback(1);
                    entered = false;
                    this.stableFrameCount = 0;
                }
            } else if (this.phase == this.phaseAny) {
                // Accepts a turn in either direction. More than 45° either way is rejected with
                // 112 or 113, a yaw outside both 15..45° windows gets 114, and either window
                // proceeds.
                if (!isFacingRight(this, mainFace, 0.0F, 2)) {
                    if (isFacingLeft(this, mainFace, 0.0F, 2)) {
                        drawSingleFaceBox(mainFace, width, height, true);
                        notifyCallback(113);
                    } else if (!isSlightlyRight(mainFace) && !isSlightlyLeft(mainFace)) {
                        drawSingleFaceBox(mainFace, width, height, false);
                        notifyCallback(114);
                    } else {
                        entered = true;
                    }
                } else {
                    drawSingleFaceBox(mainFace, width, height, true);
                    notifyCallback(112);
                }
            } else if (this.phase == this.phaseLeft) {
                // Left step: Y ≤ -45° overshoots (113), -45° < Y < -15° proceeds, and anything
                // else asks for the turn with 111.
                if (isFacingLeft(this, mainFace, 0.0F, 2)) {
                    drawSingleFaceBox(mainFace, width, height, true);
                    notifyCallback(113);
                } else if (isSlightlyLeft(mainFace)) {
                    entered = true;
                } else {
                    drawSingleFaceBox(mainFace, width, height, false);
                    notifyCallback(111);
                }
            } else if (this.phase == this.phaseRight) {
                // Right step: Y ≥ 45° overshoots (112), 15° < Y < 45° proceeds, and anything else
                // asks for the turn with 110.
                if (isFacingRight(this, mainFace, 0.0F, 2)) {
                    drawSingleFaceBox(mainFace, width, height, true);
                    notifyCallback(112);
                } else if (isSlightlyRight(mainFace)) {
                    entered = true;
                } else {
                    drawSingleFaceBox(mainFace, width, height, false);
                    notifyCallback(110);
                }
            } else if (this.phase == this.phaseStraight) {
                // Straight step: a yaw of 45° or more either way is rejected. Otherwise 118 is
                // sent on every accepted frame as the blink hint.
                if (isFacingRight(this, mainFace, 0.0F, 2)) {
                    drawSingleFaceBox(mainFace, width, height, true);
                    notifyCallback(112);
                } else if (isFacingLeft(this, mainFace, 0.0F, 2)) {
                    drawSingleFaceBox(mainFace, width, height, true);
                    notifyCallback(113);
                } else {
                    entered = true;
                    notifyCallback(118);
                }
            } else {
                // Phase values without a gate, such as phaseDone, go straight to the angle checks.
                entered = true;
            }

            // Roll beyond ±50° sends 107, and pitch beyond ±15° sends 103 (above) or 102 (below).
            // Either stops the frame before any capture.
            if (entered) {

                // check Z axis

                if (mainFace.getHeadEulerAngleZ() > 50.0F || mainFace.getHeadEulerAngleZ() < -50.0F) {
                    entered = false;
                    drawSingleFaceBox(mainFace, width, height, true);
                    notifyCallback(107);
                } else {
                    entered = true;
                }

                if (entered) {
                    // check X axis
                    if (mainFace.getHeadEulerAngleX() > 15.0F) {
                        entered = false;
                        drawSingleFaceBox(mainFace, width, height, true);
                        notifyCallback(103);
                    } else if (mainFace.getHeadEulerAngleX() < -15.0F) {
                        entered = false;
                        drawSingleFaceBox(mainFace, width, height, true);
                        notifyCallback(102);
                    } else {
                        entered = true;
                    }
                }

                // In the turn phases, a yaw change of 10° or more from the previous frame rewinds
                // the sequence. entered stays true, so the same frame then runs the frontal branch
                // with phase 0 and lastFace null, which restarts stability tracking from this
                // face.
                if (entered) {
                    // while rotating, a Y jump of 10° or more since the last frame restarts the sequence
                    if (this.lastFace != null) {
                        if (this.phase == this.phaseAny || this.phase == this.phaseRight || this.phase == this.phaseLeft) {
                            if (Math.abs(this.lastFace.getHeadEulerAngleY() - mainFace.getHeadEulerAngleY()) >= 10.0F) {
                                resetToRotateStraightPhase();
                                notifyCallback(116);
                            }
                        }
                    }
                }

                if (entered) {

                    drawSingleFaceBox(mainFace, width, height, false);
                    if (this.phase == 0) {


                        // The first frontal frame after a reset only records the face; stability
                        // is measured from the next frame.
                        if (this.lastFace == null) {
                            stableFrameCount = 0;
                            lastFace = mainFace; // init last face
                            notifyCallback(1);
                        } else {


                            double boxThreshold = 1.0;
                            double yawThreshold = 4.0;
                            // Between consecutive frames, the box centre may move at most 1% of
                            // the frame size on each axis and each Euler angle at most 4°. With
                            // width 480, that allows a 4.8-pixel horizontal shift.
                            boolean isStillFrontal = Math.abs(this.lastFace.getBoundingBox().centerX() - mainFace.getBoundingBox().centerX()) * 100.0 / width <= boxThreshold && Math.abs(this.lastFace.getBoundingBox().centerY() - mainFace.getBoundingBox().centerY()) * 100.0 / height <= boxThreshold && Math.abs(this.lastFace.getHeadEulerAngleY() - mainFace.getHeadEulerAngleY()) <= yawThreshold && Math.abs(this.lastFace.getHeadEulerAngleX() - mainFace.getHeadEulerAngleX()) <= yawThreshold && Math.abs(this.lastFace.getHeadEulerAngleZ() - mainFace.getHeadEulerAngleZ()) <= yawThreshold;


                            if (isStillFrontal) {
                                stableFrameCount++;
                                // Counting starts at the frame that set lastFace, so the capture
                                // happens on the third steady frame: the first initialises and the
                                // next two each add one.
                                if (stableFrameCount >= 2) {
                                    stableFrameCount = 0; // reset for next time

                                    // The full frame is kept because FaceCropTask reads it later;
                                    // requireNonNull throws if getBitmap returns null.
                                    this.fullBitmap = Objects.requireNonNull(Utils.getBitmap(imageProxy));

                                    notifyCallback(114);

                                    centerBitmap = cropFace(getFullBitmap(this), mainFace); // crop
                                    this.frontFace = mainFace;
                                    // The timeout is armed only here, so the frontal wait itself
                                    // never times out.
                                    mainHandler.postDelayed(timeoutRunnable, (timeoutSeconds * 1000L)); // setup timeout

                                    activity.runOnUiThread(new ActionTask117(this));
                                    // This call picks the first random step; the list still holds
                                    // all three entries here.
                                    advancePhase();
                                }
                            } else {
                                this.lastFace = mainFace; // face moved from the frontal pose, so reset as new face identified.
                                stableFrameCount = 0;
                            }
                        }

                    } else if (this.phase == this.phaseDone) {
                        // Once done, each further frame reports completion instead of
                        // instructions.
                        notifyCallback(106);
                    } else if (this.phase == this.phaseAny) {

                        // Captures whichever side the head is turned to, then switches directly to
                        // the opposite side's phase without touching randomStepsList.
                        Bitmap bmpAny = Objects.requireNonNull(Utils.getBitmap(imageProxy));

                        Log.i(this.logTag, "captureAnyRotateFace: " + isSlightlyLeft(mainFace));

                        if (isSlightlyLeft(mainFace)) {
                            this.leftBitmap = cropFace(bmpAny, mainFace); // crop
                            this.leftFace = mainFace;
                            activity.runOnUiThread(new RotateInstructionRunnable(0, this));


                            this.phase = phaseRight;
                        } else {
                            this.rightBitmap = cropFace(bmpAny, mainFace); // crop
                            this.rightFace = mainFace;
                            activity.runOnUiThread(new RotateInstructionRunnable(1, this));
                            this.phase = phaseLeft;
                        }
                    } else if (this.phase == this.phaseRight) {
                        Log.i("random", "captureRightRotateFace: ");
                        Bitmap bmpR = Objects.requireNonNull(Utils.getBitmap(imageProxy));
                        rightBitmap = cropFace(bmpR, mainFace); // crop
                        rightFace = mainFace;

                        activity.runOnUiThread(new ActionTask110(this));
                        // The crop is stored before advancing, so the next step starts on the
                        // following frame.
                        advancePhase();
                    } else if (this.phase == this.phaseLeft) {
                        Log.i("random", "captureLeftRotateFace: ");
                        Bitmap bmpL = Objects.requireNonNull(Utils.getBitmap(imageProxy));
                        leftBitmap = cropFace(bmpL, mainFace); // crop
                        leftFace = mainFace;

                        activity.runOnUiThread(new ActionTask111(this));
                        advancePhase();
                    } else if (this.phase == this.phaseStraight) {

                        // eye probabilities are only used while in the valid 0..1 range
                        // (the getters give null outside it)
                        Float left = mainFace.getLeftEyeOpenProbability();

                        Float right = mainFace.getRightEyeOpenProbability();

                        // Blink detection needs both eyes classified. From idle, both eyes above
                        // 0.4 count a hit, then both below 0.1 count another, then open again
                        // makes the third: open, closed, open, one full blink. Values between 0.1
                        // and 0.4 change nothing.
                        if (left != null && right != null) {
                            if (this.poseState == 0) {
                                // if both are open
                                if (left > 0.4 && right > 0.4) {
                                    ++this.poseHits;
                                    this.poseState = this.poseStateOpen;
                                }
                            } else if (this.poseState == this.poseStateOpen) {
                                // if both are closed
                                if (left < 0.1 && right < 0.1) {
                                    ++this.poseHits;
                                    this.poseState = 0;
                                }
                            }

                            // Counters are cleared before advancing so they start from idle if the
                            // blink step is entered again after a reset.
                            if (this.poseHits == 3) {
                                poseHits = 0;
                                poseState = 0;

                                activity.runOnUiThread(new ActionTask118(this));
                                advancePhase();
                            }
                        }

                    }
                }
            }

            // Debug text and lastFace are updated for every frame that reached the phase logic,
            // including rejected ones. The yaw-jump and stability checks therefore always compare
            // with the immediately preceding such frame.
            updateDebugInfo(mainFace, width, height);
            this.lastFace = mainFace;
        }
    }

    /**
     * Posts the code to the UI thread. Once phase is phaseDone, every code is replaced by 106, so
     * later frames cannot overwrite the completion state. The phase is read at call time, not when
     * the runnable runs.
     */
    public final void notifyCallback(final int code) {
        // need to be notified the UI to update status
        if (this.phase == phaseDone) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onInstructionCode(106);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onInstructionCode(code);
                }
            });
        }
    }

    /**
     * Maps image-space boxes onto the overlay with one uniform scale that covers the view,
     * centring the overflow. For a 480×640 image in a 1080×1920 view, the view is relatively
     * narrower, so the height scale 3.0 is used. The scaled width of 1440 then overflows by 360,
     * giving offsetX 180 and offsetY 0.
     */
    public final void drawFaceBoxes(List<? extends Face> faces, int imageWidth, int imageHeight, boolean isOverlayFlipped) {

        double scaleX;
        double scaleY;
        double scaleScale;
        double imageAspectRatio = (double) imageWidth / (double) imageHeight;
        double viewAspectRatio = (double) boundingBoxView.getWidth() / (double) boundingBoxView.getHeight();

        if (viewAspectRatio > imageAspectRatio) {
            scaleY = (double) boundingBoxView.getHeight() / (double) imageHeight;
            scaleX = (double) boundingBoxView.getWidth() / (double) imageWidth;
            scaleScale = scaleX;
        } else {
            scaleY = (double) boundingBoxView.getHeight() / (double) imageHeight;
            scaleX = (double) boundingBoxView.getWidth() / (double) imageWidth;
            scaleScale = scaleY;
        }

        double offsetX = (imageWidth * scaleScale - ((double) boundingBoxView.getWidth())) / 2.0;
        double offsetY = (imageHeight * scaleScale - ((double) boundingBoxView.getHeight())) / 2.0;

        ArrayList<Rect> boxes = new ArrayList<>();

        for (Face f : faces) {
            Rect originalBox = f.getBoundingBox();
            // adjust the coordinate based on screen size.
            double mirroredMirroredCenterX = boundingBoxView.getWidth() + offsetX - originalBox.centerX() * scaleScale;
            double mirroredCenterX = originalBox.centerX() * scaleScale - offsetX;
            double centerY = originalBox.centerY() * scaleScale - offsetY;

            Rect screenSpaceBox;

            // under mirror mode, we perform additional steps
            if (this.isMirrored) {

                // Half-sizes are integer halves of the box, scaled by the same factor as the
                // centre, so only the centre changes between the two branches.
                double mirroredLeft = mirroredMirroredCenterX - ((originalBox.width() / 2) * scaleScale);
                double mirroredRight = mirroredMirroredCenterX + ((originalBox.width() / 2) * scaleScale);
                double mirroredTop = centerY - ((originalBox.height() / 2) * scaleScale);
                double mirroredBottom = centerY + ((originalBox.height() / 2) * scaleScale);

                screenSpaceBox = new Rect((int) mirroredLeft, (int) mirroredTop, (int) mirroredRight, (int) mirroredBottom);
            } else {
                double mirroredLeft = mirroredCenterX - ((originalBox.width() / 2) * scaleScale);
                double mirroredRight = mirroredCenterX + ((originalBox.width() / 2) * scaleScale);
                double mirroredTop = centerY - ((originalBox.height() / 2) * scaleScale);
                double mirroredBottom = centerY + ((originalBox.height() / 2) * scaleScale);

                screenSpaceBox = new Rect((int) mirroredLeft, (int) mirroredTop, (int) mirroredRight, (int) mirroredBottom);
            }

            boxes.add(screenSpaceBox);
        }

        if (this.isOverlayFlipped) {
            isOverlayFlipped = true;
        }
        boundingBoxView.setBoxes(boxes, isOverlayFlipped);

    }

    /**
     * Strictly between -45° and -15° of yaw. Exactly -45° counts as facing left, and exactly -15°
     * counts as neither.
     */
    public final boolean isSlightlyLeft(Face leftFace) {
        float value = leftFace.getHeadEulerAngleY();
        float SLIGHTTHRESHOLDMAX = 45.0F;
        float SLIGHTTHRESHOLDMIN = 15.0F;
        return value < -SLIGHTTHRESHOLDMIN && value > -SLIGHTTHRESHOLDMAX;
    }

    /**
     * Strictly between 15° and 45°. Exactly 45° counts as facing right, and exactly 15° counts as
     * neither.
     */
    public final boolean isSlightlyRight(Face rightFace) {
        float value = rightFace.getHeadEulerAngleY();
        float SLIGHTTHRESHOLDMAX = 45.0F;
        float SLIGHTTHRESHOLDMIN = 15.0F;
        return value > SLIGHTTHRESHOLDMIN && value < SLIGHTTHRESHOLDMAX;
    }

    /**
     * Builds a multi-line overlay: the face box and its share of the frame, current angles, yaw
     * change since lastFace, the stored front, left and right angles, and then the thresholds. A
     * null face writes underscores instead of measurements. The text reaches onDebugText on the UI
     * thread.
     */
    public final void updateDebugInfo(Face face, int width, int height) {
        String text;

        if (face != null) {
            double faceArea = (face.getBoundingBox().width() * face.getBoundingBox().height()) * 100.0 / (width * height);
            StringBuilder builder = new StringBuilder();
            builder.append("Face (w,h): ").append(face.getBoundingBox().width()).append("px, ").append(face.getBoundingBox().height()).append("px");
            builder.append("\nImage (w,h): ").append(width).append("px, ").append(height).append("px");
            builder.append("\nFace Area: ").append(roundToInt(faceArea)).append('%').append("\nX: ").append(roundToInt(face.getHeadEulerAngleX())).append("°, Y: ").append(roundToInt(face.getHeadEulerAngleY())).append("°, Z: ").append(roundToInt(face.getHeadEulerAngleZ())).append("°, ΔY: ");
            // Without lastFace the ΔY slot receives null, which StringBuilder writes as the text
            // null.
            builder.append(lastFace != null ? Integer.valueOf(roundToInt(Math.abs(lastFace.getHeadEulerAngleY() - face.getHeadEulerAngleY()))) : null).append('°');

            text = builder.toString();
            Log.d("performanceY", "Y: " + roundToInt(face.getHeadEulerAngleY()));
        } else {
            String face1 = "Face (w,h): _px, _px\nFace Area: _%\nX: _°, Y: _°, Z: _°, ΔY: _°";
            text = face1;
        }

        // The threshold values here are literals repeated from processSingleFace and
        // classifyFaceSize; changing a threshold there does not change this text.
        text += "\nFront( X:" + (this.frontFace != null ? roundToInt(this.frontFace.getHeadEulerAngleX()) : "_") + "°, Y:" + (this.frontFace != null ? roundToInt(this.frontFace.getHeadEulerAngleY()) : "_") + "°, Z:" +

                (this.frontFace != null ? roundToInt(this.frontFace.getHeadEulerAngleZ()) : "_") + "° )" + "\nLeft( X:" +

                (this.leftFace != null ? roundToInt(this.leftFace.getHeadEulerAngleX()) : "_") + "°, Y:" +

                (this.leftFace != null ? roundToInt(this.leftFace.getHeadEulerAngleY()) : "_") + "°, Z:" +

                (this.leftFace != null ? roundToInt(this.leftFace.getHeadEulerAngleZ()) : "_") + "° )" + "\nRight( X:" +

                (this.rightFace != null ? roundToInt(this.rightFace.getHeadEulerAngleX()) : "_") + "°, Y:" +

                (this.rightFace != null ? roundToInt(this.rightFace.getHeadEulerAngleY()) : "_") + "°, Z:" +

                (this.rightFace != null ? roundToInt(this.rightFace.getHeadEulerAngleZ()) : "_") + "° )" + "\nX thres: " + 15.0F + "°, Z thres: " + 50.0F + '°' + "\nY thres: " + 15.0F + "° to " + 45.0F + '°' + "\nΔY thres: " + 10.0F + '°' + "\nFace area thres:  " + 8.0 + " to " + 25.0 + "\nTime out: " + 30 + "sec";

        final String debugText = text;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onDebugText(debugText);
            }
        });
    }

    /**
     * Shows the placeholder measurements, keeping only the stored front, left and right angles and
     * the thresholds.
     */
    public static void resetDetection(FaceCaptureProcessor processor, Face face, int width, int height, int mask) {
        // width and height fall back to -1 when their mask bits are set; the face is never passed on
        processor.updateDebugInfo(null, (mask & 2) != 0 ? -1 : width, (mask & 4) != 0 ? -1 : height);
    }

    public final void drawSingleFaceBox(Face face, int imageWidth, int imageHeight, boolean isOverlayFlipped) {
        drawFaceBoxes(Collections.singletonList(face), imageWidth, imageHeight, isOverlayFlipped);
    }

    /**
     * Mirror of isFacingLeft: with mask bit 2, the face counts as turned right at Y ≥ 45°.
     */
    public static boolean isFacingRight(FaceCaptureProcessor processor, Face rightFace, float yAngleFace, int mask) {
        float threshold = (mask & 2) != 0 ? 45.0F : yAngleFace;
        return rightFace.getHeadEulerAngleY() >= threshold;
    }

    public static Bitmap getFullBitmap(FaceCaptureProcessor processor) {
        return processor.fullBitmap;
    }

    /**
     * Each call consumes one random entry from randomStepsList and announces it through
     * onRotateInstruction, using the same code processSingleFace sends as that phase's hint. After
     * the frontal capture, three calls pick the three steps in some order, and the fourth finds
     * the list empty and finishes.
     */
    public final void advancePhase() {
        Log.i("random", "listSize: " + randomStepsList.size() + "  isEmpty: " + randomStepsList.isEmpty());
        if (randomStepsList.isEmpty()) {
            // Sent before phase becomes phaseDone, so it goes out as 106 directly.
            notifyCallback(106);
            final Bitmap bmpC = centerBitmap;
            final Bitmap bmpL = leftBitmap;
            final Bitmap bmpR = rightBitmap;
            // Cancels the pending timeout so it cannot rewind the finished sequence.
            this.mainHandler.removeCallbacks(this.timeoutRunnable);
            // FaceCropTask reads fullBitmap and frontFace when it runs on the UI thread, not when it
            // is posted, and computes the frontal crop box from the frontal face's landmarks.
            this.activity.runOnUiThread(new FaceCropTask(this, bmpC, bmpL, bmpR));
            // From here, every frame reaching the phase logic yields 106.
            this.phase = phaseDone;
        } else {
            // Select a random index
            int randomIndex = kotlin.random.Random.Default.nextInt(randomStepsList.size());

            // Get the value at the random index

            this.phase = randomStepsList.get(randomIndex);
            Log.i("random", "index: " + randomIndex + "  currentPhase: " + this.phase);
            // randomIndex is an int, so this removes by position, not by value.
            randomStepsList.remove(randomIndex);
            Log.i("random", "listSize: " + randomStepsList.size());
            if (this.phase == this.phaseStraight) {
                callback.onRotateInstruction(118);
            } else if (this.phase == this.phaseLeft) {
                callback.onRotateInstruction(111);
            } else if (this.phase == this.phaseRight) {
                callback.onRotateInstruction(110);
            }
        }
    }

    /**
     * Rewinds to the frontal wait: cancels the timeout, forgets the previous and captured faces,
     * refills all three steps and clears the blink counters. The crop bitmaps are left in place
     * and are overwritten by the next captures.
     */
    public final void resetToRotateStraightPhase() {
        Log.i("random", "resetToRotateStraightPhase: ");
        this.mainHandler.removeCallbacks(this.timeoutRunnable);
        this.lastFace = null;
        this.phase = 0;
        this.frontFace = null;
        this.leftFace = null;
        this.rightFace = null;
        this.randomStepsList.clear();
        this.randomStepsList.add(phaseLeft);
        this.randomStepsList.add(phaseRight);
        this.randomStepsList.add(phaseStraight);
        this.poseState = 0;
        this.poseHits = 0;
    }

    /**
     * Rounds to nearest with clamping. NaN throws, values beyond the int range clamp to its
     * limits, and under Math.round 2.5 becomes 3 while -2.5 becomes -2.
     */
    private static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else {
            return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(value));
        }
    }

}
