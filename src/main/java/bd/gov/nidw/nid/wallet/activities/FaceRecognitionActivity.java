/*
 * Runs a guided face capture: camera frames are handed with the FaceCaptureProcessor to a
 * DetectFacesRequest on a background thread, and the activity's capture callbacks drive the
 * instruction text, the four checker images and their ticks. When a frontal and two side faces
 * arrive, the FaceRecognizer registers the frontal face and matches both sides against it. When
 * both match, the frontal face box is cropped from the full frame, written to temp.jpeg in the app
 * data directory and sent to the service helper's upload URL with an OkHttp PUT request. Upload
 * results come back through onSuccess and onError, which show a finished dialog or one of three
 * error dialogs. Those dialogs' buttons either restart capture through resetPreview or return to
 * BarcodeActivity. Shared state includes captureDone, which stops onStart from restarting the
 * camera after a match, and fullCBitmap with faceBoxCRect, which onFaceCaptured must set before
 * onStateChanged reads them.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.Camera;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bd.gov.nidw.nid.wallet.R;
import bd.gov.nidw.nid.wallet.activities.helpers.views.BoundingBoxView;
import bd.gov.nidw.nid.wallet.activities.helpers.views.OverlayDialogView;

import scanning.FaceRecognitionLogger;
import scanning.permissions.PermissionHelper;
import app.barcode.BaseActivity;
import app.barcode.ClearLogRunnable;
import app.barcode.DialogDismissListener;
import app.barcode.DialogShowListener;
import app.barcode.HideViewsRunnable;
import app.barcode.ReviewPromptDismissListener;
import app.barcode.StopAnalyzerRunnable;
import app.camera.CameraController;
import app.ui.dialog.FaceDetectionInfoDialog;
import app.ui.dialog.FinishedDialog;
import app.overlay.model.LabeledScore;
import app.overlay.model.OverlayCallback;
import app.face.capture.processor.DetectFacesRequest;
import app.face.capture.processor.FaceCaptureProcessor;
import app.face.capture.processor.FaceRecognizer;
import app.upload.FileUploadCallback;
import app.upload.FileUploadFailureRunnable;
import app.upload.ServiceCallHelper;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.common.MlKitException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Objects;

import kotlin.concurrent.ThreadsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import unnamed.FaceRecognitionClickListener;

public final class FaceRecognitionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, CompoundButton.OnCheckedChangeListener, ServiceCallHelper.UploadCallback, CameraController.CameraCallback, FaceCaptureProcessor.FaceCaptureCallback, FaceRecognizer.RecognitionCallback {
    /**
     * Wait in milliseconds before ClearLogRunnable runs after a failed match in onStateChanged.
     */
    public final long delayMillis = 2000L;

    /**
     * Name of the cropped face JPEG under FILE_PATH; onStateChanged writes it, the service helper
     * uploads from that path, and onDestroy deletes it.
     */
    public final String tempFileName = "temp.jpeg";
    public static final int ZERO;
    public PreviewView previewView;
    public TextView infoTextView;
    public ConstraintLayout loadingAnimationView;
    public ImageView capturedImageView;
    public ImageView infoImageView;
    public ImageView backImageView;
    public ToggleButton flashSwitch;
    public ToggleButton facingSwitch;
    public OverlayDialogView requestOverlayDialogView;
    public ImageView faceRightImageView;
    public ImageView checkerB;
    public ImageView checkerC;
    public ImageView checkerL;
    public ImageView checkerR;
    public ImageView faceLeftImageView;
    public FaceDetectionInfoDialog faceDetectionInfoDialog;
    public CameraController cameraXAnalyzer;
    public FaceCaptureProcessor imageProcessor;
    public ServiceCallHelper serviceCallHelper;
    public FaceRecognizer similarityDetector;
    public String urlString;
    public String jobIdString;
    public SoundPool soundPool;
    /**
     * SoundPool sample IDs; the initial 1 is replaced by the IDs that load returns in onCreate.
     */
    public int successBeepId = 1;
    public int failedBeepId = 1;
    public int successCheckedId = 1;
    /**
     * App data directory with a trailing separator, so tempFileName can be appended directly.
     */
    public String FILE_PATH;
    /**
     * Full frame and frontal face box stored by onFaceCaptured; onStateChanged crops the uploaded
     * image from them, so they must be set before it runs.
     */
    public Bitmap fullCBitmap;
    public Rect faceBoxCRect;
    /**
     * True after both sides match; onStart then skips restarting the camera until resetPreview
     * clears it.
     */
    public boolean captureDone;
    public OverlayCallback faceRecognitionDev;
    /**
     * Makes an ML Kit failure in onFrameReceived reach Crashlytics only once per activity
     * instance, while the toast still shows every time.
     */
    public boolean errorReported;
    /**
     * When true, backing out finishes without opening BarcodeActivity.
     */
    public boolean skippingBarcode;
    /**
     * Built lazily by findCachedView on its first call.
     */
    public HashMap<Integer, View> findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognition);
        // Any exception while reading this extra leaves skippingBarcode at its default of false.
        try {
            skippingBarcode = getIntent().getBooleanExtra("skippingBarcode", false);
        } catch (Exception ignored) {
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both extras are mandatory: with no extras at all this throws IllegalArgumentException,
        // and a missing url or jobId key fails in requireNonNull with a NullPointerException.
        if (bundle == null) {
            throw new IllegalArgumentException("url and jobId property is not sent via intent.");
        } else {
            this.urlString = Objects.requireNonNull(bundle.getString("url"));
            this.jobIdString = Objects.requireNonNull(bundle.getString("jobId"));
        }

        this.FILE_PATH = getApplicationInfo().dataDir + File.separator;

        previewView = findViewById(R.id.preview_view);
        infoTextView = findViewById(R.id.control);
        flashSwitch = findViewById(R.id.flash_swicth);
        loadingAnimationView = findViewById(R.id.loadingServiceCallConstraintLayout);
        capturedImageView = findViewById(R.id.captured_image_view);
        infoImageView = findViewById(R.id.info_image_view);
        backImageView = findViewById(R.id.back_image_button);
        facingSwitch = findViewById(R.id.facing_switch);
        requestOverlayDialogView = findViewById(R.id.permission_request_overlay);

        // checker1 is the left checker and checker3 the right one by default.
        // onCameraSetupFinished swaps checkerL and checkerR for the front lens, together with the
        // processor's mirrored flag.
        faceRightImageView = findViewById(R.id.checker3);
        faceLeftImageView = findViewById(R.id.checker1);
        checkerC = findViewById(R.id.checker2);
        checkerL = faceLeftImageView;
        checkerR = faceRightImageView;
        checkerB = findViewById(R.id.checker4);

        faceDetectionInfoDialog = new FaceDetectionInfoDialog(this);

        flashSwitch.setOnCheckedChangeListener(this);
        facingSwitch.setOnCheckedChangeListener(this);
        backImageView.setOnClickListener(new FaceRecognitionClickListener(0, this));
        faceDetectionInfoDialog.setOnDismissListener(new DialogDismissListener(this));
        faceDetectionInfoDialog.setOnShowListener(new DialogShowListener(this));
        infoImageView.setOnClickListener(new FaceRecognitionClickListener(1, this));
        requestOverlayDialogView.setOnClickListener(new FaceRecognitionClickListener(2, this));

        String serviceURL = urlString;
        String filePath = FILE_PATH + tempFileName;
        String token = jobIdString;
        // The helper gets the url as its service URL, the temp file path as its upload source and
        // the jobId as its token, and reports upload results back to this activity.
        serviceCallHelper = new ServiceCallHelper(this, serviceURL, filePath, token, this);

        cameraXAnalyzer = new CameraController(this, previewView, this);
        // Capture starts with lens setting 0 at a requested 720x1280; onCheckedChanged toggles the
        // setting between 0 and 1.
        cameraXAnalyzer.lensFacing = 0;
        cameraXAnalyzer.targetResolution = new Size(720, 1280);

        BoundingBoxView overlayView = (BoundingBoxView) findCachedView(R.id.overlayView);
        imageProcessor = new FaceCaptureProcessor(this, overlayView, this);
        similarityDetector = new FaceRecognizer(this, this);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // One stream at a time, so a new beep takes over from one still playing instead of
        // overlapping it.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
        // load works asynchronously, and playing an ID whose sample hasn't finished loading gives
        // no sound.
        successBeepId = soundPool.load(this, R.raw.success_beep, 1);
        failedBeepId = soundPool.load(this, R.raw.failed_beep, 1);
        successCheckedId = soundPool.load(this, R.raw.success_checked, 1);

        // Debug and status text, match distances and the front-lens flag are all sent to this
        // logger.
        faceRecognitionDev = new FaceRecognitionLogger(this);
    }

    @Override
    public void onStart() {
        // Only the camera permission is needed; the loop stops at the first permission not
        // granted.
        String[] permissions = {"android.permission.CAMERA"};
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (!granted) {
            // Without permission, the overlay covers the screen and the camera is not started, and
            // the overlay's click listener and onRequestPermissionsResult take over.
            requestOverlayDialogView.setVisibility(View.VISIBLE);
        } else {
            requestOverlayDialogView.setVisibility(View.GONE);

            // After a successful capture, the camera stays off when the activity returns to the
            // foreground, so the captured image stays on screen; otherwise the progress bar shows
            // until onCameraSetupFinished hides it.
            if (!captureDone) {
                ((ProgressBar) findCachedView(R.id.activityProgressBar)).setVisibility(View.VISIBLE);
                cameraXAnalyzer.observeCameraProvider();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Releases the camera use cases whenever the activity stops; onStart binds them again.
        cameraXAnalyzer.unbindUseCases();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Deletes the cropped face file if one was written and frees the loaded sounds.
        File imageFile = new File(FILE_PATH + tempFileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If granted, hides the overlay and starts the camera; if still denied but
        // PermissionHelper reports that asking is allowed, asks again; otherwise the overlay stays
        // visible.
        if (PermissionHelper.isPermissionGranted(this)) {
            requestOverlayDialogView.setVisibility(View.GONE);
            cameraXAnalyzer.observeCameraProvider();
        } else if (PermissionHelper.canRequestPermission(this)) {
            PermissionHelper.requestPermission(this);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFrameReceived(ImageProxy imageProxy) {
        Log.d("performance", "Frame Received");
        try {
            // Nothing below declares MlKitException, so this keeps its handler legal in Java.
            if (false) {
                throw (MlKitException) null;
            }
            // Frames are dropped while the processor reports a dialog showing, and the ImageProxy
            // is closed so CameraX can deliver the next frame.
            FaceCaptureProcessor processor = imageProcessor;
            if (processor.dialogShowing) {
                imageProxy.close();
                return;
            }
            // Each frame starts a new non-daemon Kotlin thread (started at once, default priority,
            // no name) running DetectFacesRequest, so detection does not run on the analyzer
            // callback.
            ThreadsKt.thread(true, false, null, null, -1, new DetectFacesRequest(processor, imageProxy));
        } catch (MlKitException e) {
            Log.e("CameraXLivePreview", "Failed to process image. Error: " + e.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                    .show();
            if (!errorReported) {
                errorReported = true;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onDebugText(String log) {
        faceRecognitionDev.showStatus(log);
    }

    @Override
    public void onStatusText(String log) {
        faceRecognitionDev.showMessage(log);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A null button gives a null ID, which matches neither switch, so the call is ignored.
        Integer buttonId;
        if (compoundButton != null) {
            buttonId = compoundButton.getId();
        } else {
            buttonId = null;
        }
        if (buttonId != null && buttonId == R.id.flash_swicth) {
            if (isChecked) {
                cameraXAnalyzer.setTorchEnabled(true);
            } else {
                cameraXAnalyzer.setTorchEnabled(false);
            }
        } else if (buttonId != null && buttonId == R.id.facing_switch) {
            ((BoundingBoxView) findCachedView(R.id.overlayView)).setVisibility(View.GONE);
            // The overlay and prompt stay hidden until onCameraSetupFinished shows them again for
            // the new lens.
            infoTextView.setVisibility(View.GONE);
            CameraController analyzer = cameraXAnalyzer;
            int currentFacing = analyzer.lensFacing;
            // Any nonzero setting flips to 0 and 0 flips to 1, so successive taps alternate 0, 1,
            // 0.
            int newFacing = currentFacing != 0 ? 0 : 1;

            if (newFacing != currentFacing) {
                analyzer.lensFacing = newFacing;
                // Use cases are unbound before the provider is observed again, so the camera is
                // rebound with the new lens.
                analyzer.unbindUseCases();
                analyzer.observeCameraProvider();
            }

            ((ProgressBar) findCachedView(R.id.activityProgressBar)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts only while the back button is visible, since super is never called;
        // resetPreview makes the button visible again.
        if (this.backImageView.getVisibility() == View.VISIBLE) {
            if (!skippingBarcode) {
                startActivity(new Intent(this, BarcodeActivity.class));
            }
            this.finish();
        }
    }

    @Override
    public void onError(int type, int code) {
        // Type 1 is logged as on_upload_image and any other type as on_upload_complete. Code -1
        // shows the no-internet dialog, 403 for type 1 or 400 for other types shows the session
        // dialog, and anything else shows the network error dialog. For example, type 1 with 500
        // hides loading and shows the network error dialog, and type 2 with 403 does the same.
        if (type == 1) {
            logFailure("on_upload_image", code);
            if (code != -1) {
                if (code != 403) {
                    hideLoading();
                    showNetworkErrorDialog();
                } else {
                    showSessionErrorDialog();
                }
            } else {
                hideLoading();
                showNoInternetDialog();
            }
        } else {
            logFailure("on_upload_complete", code);
            if (code != -1) {
                if (code != 400) {
                    hideLoading();
                    showNetworkErrorDialog();
                } else {
                    showSessionErrorDialog();
                }
            } else {
                hideLoading();
                showNoInternetDialog();
            }
        }
    }

    @Override
    public void onCaptureStep(int step) {
        // 117 and 118 light ticks 2 and 4. 110 and all other codes light tick 1 or 3, swapped for
        // the front lens, so the tick sits beside the checker that onRotateInstruction highlights
        // for the same code.
        if (step == 117) {
            ((ImageView) findCachedView(R.id.checkImageView2)).setVisibility(View.VISIBLE);
            // Arguments are the sample, left and right volume 1, priority 1, no loop and normal
            // rate; every step plays the same tick sound.
            soundPool.play(successCheckedId, 1, 1, 1, 0, 1);
        } else if (step == 118) {
            ((ImageView) findCachedView(R.id.checkImageView4)).setVisibility(View.VISIBLE);
            soundPool.play(successCheckedId, 1, 1, 1, 0, 1);
        } else if (step == 110) {
            soundPool.play(successCheckedId, 1, 1, 1, 0, 1);
            if (cameraXAnalyzer.isFrontLens()) {
                ((ImageView) findCachedView(R.id.checkImageView3)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findCachedView(R.id.checkImageView1)).setVisibility(View.VISIBLE);
            }
        } else {
            soundPool.play(successCheckedId, 1, 1, 1, 0, 1);
            if (cameraXAnalyzer.isFrontLens()) {
                ((ImageView) findCachedView(R.id.checkImageView1)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findCachedView(R.id.checkImageView3)).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCameraSetupFinished(Camera camera, boolean rear, boolean front) {
        ((ProgressBar) findCachedView(R.id.activityProgressBar)).setVisibility(View.GONE);

        // The facing switch is shown only when both lenses exist; this method never hides it.
        if (front && rear) {
            facingSwitch.setVisibility(View.VISIBLE);
        }

        // A null camera updates only the progress bar and facing switch, and the rest of the setup
        // below is skipped.
        if (camera != null) {
            if (camera.getCameraInfo().hasFlashUnit()) {
                // Each setup unchecks the flash switch, which through onCheckedChanged turns the
                // torch off if the switch was checked.
                flashSwitch.setChecked(false);
                flashSwitch.setVisibility(View.VISIBLE);
            } else {
                flashSwitch.setVisibility(View.GONE);
            }

            if (imageProcessor != null) {
                // The processor's phase is reset on every camera setup, including after a lens
                // switch.
                imageProcessor.resetToRotateStraightPhase();
                Log.i("random", "onCameraSetupFinished: ");
            }

            infoTextView.setText(getString(R.string.face_detection_assist_no_face));
            infoTextView.setVisibility(View.VISIBLE);

            ((BoundingBoxView) findCachedView(R.id.overlayView)).setVisibility(View.VISIBLE);
            imageProcessor.isMirrored = cameraXAnalyzer.isFrontLens();
            faceRecognitionDev.setActive(cameraXAnalyzer.isFrontLens());
            // Front lens images are flipped horizontally in the captured image view.
            capturedImageView.setRotationY(cameraXAnalyzer.isFrontLens() ? 180 : 0);
            // checkerL and checkerR must be reassigned before resetCheckers, because it draws the
            // l and r images into whichever views they point at.
            if (cameraXAnalyzer.isFrontLens()) {
                checkerL = faceRightImageView;
                checkerR = faceLeftImageView;
            } else {
                checkerL = faceLeftImageView;
                checkerR = faceRightImageView;
            }
            resetCheckers();
        }
    }

    /**
     * Returns the checkers to their start state: centre selected, left, right and blink
     * unselected, and all four ticks hidden. Callers that change the lens must reassign checkerL
     * and checkerR first.
     */
    public final void resetCheckers() {
        checkerC.setImageDrawable(getDrawable(R.drawable.m_selected));
        checkerL.setImageDrawable(getDrawable(R.drawable.l));
        checkerR.setImageDrawable(getDrawable(R.drawable.r));
        checkerB.setImageDrawable(getDrawable(R.drawable.blink));
        ((ImageView) findCachedView(R.id.checkImageView1)).setVisibility(View.GONE);
        ((ImageView) findCachedView(R.id.checkImageView2)).setVisibility(View.GONE);
        ((ImageView) findCachedView(R.id.checkImageView3)).setVisibility(View.GONE);
        ((ImageView) findCachedView(R.id.checkImageView4)).setVisibility(View.GONE);
    }

    @Override
    public void onStateChanged(boolean leftState, boolean rightState, float leftDistance, float rightDistance) {
        // Distances are shown with two decimals, so 0.4567 becomes "Dist: 0.46".
        DecimalFormat df = new DecimalFormat("0.00");
        final String rightSidePrintout = "Dist: " + df.format(rightDistance);
        final String leftSidePrintout = "Dist: " + df.format(leftDistance);
        faceRecognitionDev.showResult(leftSidePrintout, rightSidePrintout, leftState, rightState);

        // Only a match on both sides completes the capture; any other result resets the checkers
        // and waits for another attempt.
        if (leftState && rightState) {
            logSelectContent("Matched: All");
            soundPool.play(successBeepId, 1, 1, 1, 0, 1);
            Bitmap mResultant = fullCBitmap;
            Rect mRect = faceBoxCRect;

            captureDone = true;
            capturedImageView.setVisibility(View.VISIBLE);
            capturedImageView.setImageBitmap(mResultant);
            runOnUiThread(new StopAnalyzerRunnable(this));
            // Crops the frontal face box from the full frame, using the box's extents as width and
            // height. For example, a box from (100,200) to (400,600) gives a 300x400 image
            // starting at x 100, y 200. The box must lie inside the bitmap, or createBitmap throws
            // IllegalArgumentException.
            final Bitmap croppedBmp = Bitmap.createBitmap(
                    mResultant, mRect.left, mRect.top,
                    mRect.right - mRect.left, mRect.bottom - mRect.top);
            // Saves at JPEG quality 100, replacing any earlier file, and try-with-resources closes
            // the stream. A write failure is logged and reported, and the upload below still goes
            // ahead with whatever file exists.
            try (FileOutputStream out = new FileOutputStream(FILE_PATH + tempFileName)) {
                croppedBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Log.i("CameraXLivePreview", "File saved to " + FILE_PATH);
            } catch (IOException e) {
                Log.e("CameraXLivePreview", "Error saving file. " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Upload the cropped face with a PUT request to the service URL.
            ServiceCallHelper helper = serviceCallHelper;
            // The helper's callback gets onDone before the request is queued.
            helper.callback.onDone();
            File file = new File(helper.filePath);
            helper.outputFile = file;
            MediaType mediaType = MediaType.get("image/jpeg");
            // The body is built from the file itself, so the file written above is what gets sent.
            RequestBody body = RequestBody.create(file, mediaType);
            try {
                Request request = new Request.Builder()
                        .url(helper.uploadUrl)
                        .method("PUT", body)
                        .addHeader("Content-Type", "image/jpeg")
                        .build();
                OkHttpClient client = helper.client;
                // enqueue sends the request asynchronously, and FileUploadCallback receives the
                // outcome on an OkHttp thread.
                client.newCall(request).enqueue(new FileUploadCallback(helper));
            } catch (Exception e) {
                // Errors while building or queueing the request are reported, and
                // FileUploadFailureRunnable then runs on the UI thread.
                FirebaseCrashlytics.getInstance().recordException(e);
                helper.activity.runOnUiThread(new FileUploadFailureRunnable(helper));
            }
        } else {
            // On a partial match or no match, the overlay flag is set, the outcome is logged, the
            // hold-still prompt and failure beep play, and the checkers are reset.
            imageProcessor.isOverlayFlipped = true;
            if (leftState) {
                logSelectContent("Matched Only: Left");
            } else if (rightState) {
                logSelectContent("Matched Only: Right");
            } else {
                logSelectContent("Unmatched: All");
            }
            infoTextView.setText(getString(R.string.face_detection_assist_hold_still));
            soundPool.play(failedBeepId, 1, 1, 1, 0, 1);
            resetCheckers();

            // ClearLogRunnable clears the dev log after delayMillis (2000 ms), so the distances
            // stay readable until then.
            new Handler(Looper.getMainLooper())
                    .postDelayed(new ClearLogRunnable(this), delayMillis);
        }
    }

    public final void logSelectContent(String data) {
        // Logs a select_content event with the given text as item_id and "Recognition Result" as
        // content type, for example "Matched Only: Left".
        Bundle params = new Bundle();
        params.putString("item_id", data);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Recognition Result");
        getAnalytics().logEvent("select_content", params);
    }

    public final void logFailure(String type, int code) {
        // Sends the same event with the status code as item_id and the failing call in the content
        // type. For example, ("on_upload_image", 403) gives item_id "403" and content type
        // "failed_service_on_upload_image".
        Bundle params = new Bundle();
        params.putString("item_id", String.valueOf(code));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "failed_service_" + type);
        getAnalytics().logEvent("select_content", params);
    }


    @Override
    public void onDone() {
        // The UI work is posted with runOnUiThread, so this callback can arrive on any thread.
        runOnUiThread(new HideViewsRunnable(this));
    }

    @Override
    public void onSuccess() {
        // Loading is hidden first, then the prompt text is hidden while the finished dialog shows.
        hideLoading();

        Dialog finishedDialog = new FinishedDialog(this);
        finishedDialog.setOnDismissListener(new ReviewPromptDismissListener(this));

        infoTextView.setVisibility(View.GONE);
        finishedDialog.show();
    }

    @Override
    public void onRotateInstruction(int instruction) {
        // Highlights one checker per instruction and draws the other three unselected: 110 the
        // left role, 117 the centre, 118 an animated blink GIF loaded through Glide, and any other
        // code the right role. checker2 and checker4 are the same views as checkerC and checkerB,
        // fetched through the cache.
        switch (instruction) {
            case 110:
                this.checkerL.setImageDrawable(this.getDrawable(R.drawable.l_selected));
                ((ImageView) this.findCachedView(R.id.checker4)).setImageDrawable(this.getDrawable(R.drawable.blink));
                ((ImageView) this.findCachedView(R.id.checker2)).setImageDrawable(this.getDrawable(R.drawable.m));
                this.checkerR.setImageDrawable(this.getDrawable(R.drawable.r));
                break;
            case 117:
                ((ImageView) this.findCachedView(R.id.checker2)).setImageDrawable(this.getDrawable(R.drawable.m_selected));

                ((ImageView) this.findCachedView(R.id.checker4)).setImageDrawable(this.getDrawable(R.drawable.blink));

                this.checkerL.setImageDrawable(this.getDrawable(R.drawable.l));
                this.checkerR.setImageDrawable(this.getDrawable(R.drawable.r));
                break;
            case 118:
                Glide.with(this)
                        .asGif()
                        .load(R.drawable.blink_selected)
                        .into((ImageView) this.findCachedView(R.id.checker4));

                ((ImageView) this.findCachedView(R.id.checker2)).setImageDrawable(this.getDrawable(R.drawable.m));

                this.checkerL.setImageDrawable(this.getDrawable(R.drawable.l));
                this.checkerR.setImageDrawable(this.getDrawable(R.drawable.r));
                break;
            default:
                this.checkerR.setImageDrawable(this.getDrawable(R.drawable.r_selected));
                ((ImageView) this.findCachedView(R.id.checker4)).setImageDrawable(this.getDrawable(R.drawable.blink));
                ((ImageView) this.findCachedView(R.id.checker2)).setImageDrawable(this.getDrawable(R.drawable.m));
                this.checkerL.setImageDrawable(this.getDrawable(R.drawable.l));
        }
    }

    @Override
    public void onFaceCaptured(Bitmap faceCBitmap, Bitmap faceLBitmap, Bitmap faceRBitmap, Bitmap fullCBitmap, Rect faceBoxCRect) {
        this.fullCBitmap = fullCBitmap;
        this.faceBoxCRect = faceBoxCRect;

        // Registers the frontal face under the detector's label, then matches both side faces against it.
        FaceRecognizer detector = similarityDetector;
        Bitmap scaledCenter = detector.scaleBitmap(faceCBitmap);
        String label = detector.label;
        // An empty label can't be registered, so this throws IllegalArgumentException before any
        // recognition.
        if (label.length() <= 0) {
            throw new IllegalArgumentException("Invalid label");
        }
        // The frontal face's recognised tag is stored under the detector's label, so both side
        // faces are compared with this capture's frontal face.
        LabeledScore recognition = detector.recognize(scaledCenter, true);
        LabeledScore registered = new LabeledScore("");
        registered.tag = recognition.tag;
        detector.getKnownFaces().put(label, registered);
        Pair<String, Float> resultsAuxR = detector.findNearest(detector.scaleBitmap(faceRBitmap));
        Pair<String, Float> resultsAuxL = detector.findNearest(detector.scaleBitmap(faceLBitmap));
        // A side matches when its nearest known label equals the detector's label, and each pair's
        // second value is the distance passed on. The callback takes the left result first.
        boolean matchedRight = Objects.equals(resultsAuxR.first, detector.label);
        boolean matchedLeft = Objects.equals(resultsAuxL.first, detector.label);
        detector.callback.onStateChanged(matchedLeft, matchedRight,
                resultsAuxL.second, resultsAuxR.second);
    }

    @Override
    public void onInstructionCode(int code) {
        // Codes 3, 4, 5 and 103 set the text and return; 3 to 5 also reset the checkers. Codes 7,
        // 115 and 116 clear the dev log and reset the checkers. Code 106 and unknown codes leave
        // the text unchanged. Codes 110 to 114 choose the flipped strings for the front lens.
        final TextView view;
        int id;
        switch (code) {
            case 1:
                view = infoTextView;
                id = R.string.face_detection_assist_hold_still;
                break;
            case 2:
                view = infoTextView;
                id = R.string.face_detection_assist_rotate_face;
                break;
            case 3:
                view = infoTextView;
                id = R.string.face_detection_assist_far_face;
                infoTextView.setText(getString(id));
                resetCheckers();
                return;
            case 4:
                view = infoTextView;
                id = R.string.face_detection_assist_too_close;
                infoTextView.setText(getString(id));
                resetCheckers();
                return;
            case 5:
                view = infoTextView;
                id = R.string.face_detection_assist_not_centered_face;
                infoTextView.setText(getString(id));
                resetCheckers();
                return;
            case 6:
                view = infoTextView;
                id = R.string.face_detection_assist_multiple_face;
                break;
            // Code 7 clears the log and resets the checkers, then falls through to the shared
            // setText with the no-face prompt.
            case 7:
                faceRecognitionDev.clear();
                resetCheckers();
                view = infoTextView;
                id = R.string.face_detection_assist_no_face;
                break;
            case 102:
                view = infoTextView;
                id = R.string.face_detection_assist_head_should_up;
                break;
            case 103:
                view = infoTextView;
                id = R.string.face_detection_assist_head_should_down;
                infoTextView.setText(getString(id));
                return;
            case 106:
                // The restart hint is only shown in the dev build.
                if ("finalBuild".equals("devBuild")) {
                    infoTextView.setText("Tap the middle image to restart");
                    return;
                }

                return;
            case 107:
                view = infoTextView;
                id = R.string.face_detection_assist_tilt_head;
                break;
            case 110:
                view = infoTextView;
                id = cameraXAnalyzer.isFrontLens() ?
                        R.string.face_detection_assist_rotate_left_flipped :
                        R.string.face_detection_assist_rotate_left;
                break;
            case 111:
                view = infoTextView;
                id = cameraXAnalyzer.isFrontLens() ?
                        R.string.face_detection_assist_rotate_right_flipped :
                        R.string.face_detection_assist_rotate_right;
                break;
            case 112:
                view = infoTextView;
                id = cameraXAnalyzer.isFrontLens() ?
                        R.string.face_detection_assist_too_left_flipped :
                        R.string.face_detection_assist_too_left;
                break;
            case 113:
                view = infoTextView;
                id = cameraXAnalyzer.isFrontLens() ?
                        R.string.face_detection_assist_too_right_flipped :
                        R.string.face_detection_assist_too_right;
                break;
            case 114:
                view = infoTextView;
                id = cameraXAnalyzer.isFrontLens() ?
                        R.string.face_detection_assist_rotate_any_flipped :
                        R.string.face_detection_assist_rotate_any;
                break;
            case 115:
            case 116:
                faceRecognitionDev.clear();
                resetCheckers();
                return;
            case 118:
                view = infoTextView;
                id = R.string.blink_your_eyes;
                break;
            default:
                return;
        }
        // Every case that breaks ends here, and view is always infoTextView.
        view.setText(getString(id));
    }

    public final void showNoInternetDialog() {
        // Each error dialog first dismisses the info dialog and hides the prompt, and can't be
        // cancelled, so the user must pick a button. Here neutral is action 0 (retry) and negative
        // is action 1 (barcode screen).
        faceDetectionInfoDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.no_internet_title);
        builder.setMessage(R.string.no_internet_desc);
        builder.setNeutralButton(R.string.no_internet_neutral_button, new NoInternetListener(0, this));
        builder.setNegativeButton(R.string.no_internet_negative_button, new NoInternetListener(1, this));
        builder.setCancelable(false);
        infoTextView.setVisibility(View.GONE);
        builder.show();
    }

    public final void showNetworkErrorDialog() {
        faceDetectionInfoDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.network_error_title);
        builder.setMessage(R.string.network_error_desc);
        // Button roles are reversed from the no-internet dialog: negative is action 0 (barcode
        // screen) and neutral is action 1 (retry).
        builder.setNegativeButton(R.string.network_error_negative_button, new ServerErrorListener(0, this));
        builder.setNeutralButton(R.string.network_error_neutral_button, new ServerErrorListener(1, this));
        builder.setCancelable(false);
        infoTextView.setVisibility(View.GONE);
        builder.show();
    }

    public final void showSessionErrorDialog() {
        faceDetectionInfoDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.session_error_title);
        builder.setMessage(R.string.session_error_desc);
        // The only button leaves for BarcodeActivity and finishes this activity; dismissing the
        // dialog brings the prompt text back.
        builder.setPositiveButton(R.string.session_error_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(FaceRecognitionActivity.this, BarcodeActivity.class));
                FaceRecognitionActivity.this.finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                infoTextView.setVisibility(View.VISIBLE);
            }
        });
        builder.setCancelable(false);
        infoTextView.setVisibility(View.GONE);
        builder.show();
    }

    public final void hideLoading() {
        // Posted to the UI thread, so upload callbacks can call it from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingAnimationView.setVisibility(View.GONE);
                infoTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Retry path used by both error-dialog listeners. It restarts the camera, clears captureDone
     * and shows the back button so onBackPressed works again. It shows the facing switch only when
     * both cameras exist, and replaces the captured image with the overlay.
     */
    public static final void resetPreview(FaceRecognitionActivity activity) {
        activity.hideLoading();
        activity.cameraXAnalyzer.observeCameraProvider();
        activity.captureDone = false;
        activity.backImageView.setVisibility(View.VISIBLE);
        activity.facingSwitch.setVisibility(activity.cameraXAnalyzer.hasFrontCamera && activity.cameraXAnalyzer.hasBackCamera ? View.VISIBLE : View.GONE);
        BoundingBoxView overlayView = (BoundingBoxView) activity.findCachedView(R.id.overlayView);
        overlayView.setVisibility(View.VISIBLE);
        activity.capturedImageView.setVisibility(View.GONE);
    }

    /**
     * Static accessors used by the dialog listener classes.
     */
    public static final FaceCaptureProcessor getImageProcessor(FaceRecognitionActivity activity) {
        return activity.imageProcessor;
    }

    public static final TextView getInfoTextView(FaceRecognitionActivity activity) {
        return activity.infoTextView;
    }

    /**
     * Looks up each ID once and reuses the view; a stored null reads as a miss, so a failed lookup
     * is retried on the next call.
     */
    public View findCachedView(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    static {
        ZERO = 0;
    }
}
