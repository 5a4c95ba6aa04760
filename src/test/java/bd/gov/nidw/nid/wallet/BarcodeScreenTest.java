/*
 * Drives the barcode screen under Robolectric through each of its inputs: QR codes in frames
 * pushed into the bound ImageAnalysis, clipboard or typed codes, a launch-intent token, and the
 * camera permission overlay. Scanner wraps a ready screen together with its analysis, and scan
 * pushes one frame and waits for the next started activity. Each outcome is checked through the
 * started intent's extras with assertOpens, and through FirebaseAnalytics log lines with logged.
 * setUp resets ProcessCameraProvider so each test sees only its own binding.
 */
package bd.gov.nidw.nid.wallet;

import static bd.gov.nidw.nid.wallet.TestSupport.plainJpeg;
import static bd.gov.nidw.nid.wallet.TestSupport.qrJpeg;
import static bd.gov.nidw.nid.wallet.TestSupport.token;
import static bd.gov.nidw.nid.wallet.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;

import app.ui.dialog.EnterCodeDialog;

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;
import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;
import bd.gov.nidw.nid.wallet.activities.IntroFaceRecognitionActivity;
import bd.gov.nidw.nid.wallet.activities.SettingsActivity;
import bd.gov.nidw.nid.wallet.activities.helpers.views.FocusBoxOverlayView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The barcode screen: QR scan from camera frames, typed or pasted codes, launch tokens, camera permission. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScreenTest {
    /**
     * The Robolectric application; permissions, preferences and resource strings are set and read
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears static state a previous test left in ProcessCameraProvider, so getBoundAnalysis
        // reflects this test alone.
        ProcessCameraProvider.reset();
    }

    /** A scanning screen with its camera bound and the first frame seen (the analyzer's 1 s clock started). */
    private static final class Scanner {
        final BarcodeActivity activity;
        final ImageAnalysis camera;

        Scanner(BarcodeActivity activity, ImageAnalysis camera) throws Exception {
            this.activity = activity;
            this.camera = camera;
            // A plain white 480-pixel frame carries no code, so it only starts the clock; idling
            // the main looper lets the screen finish handling it.
            camera.pushFrame(plainJpeg(480, 0xffffff), 0);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent scan(byte[] frame) throws Exception {
            camera.pushFrame(frame, 0);
            // peek leaves the started intent in place, while getNextStartedActivity then consumes
            // it, so a later scan sees only newer intents.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            return shadowOf(activity).getNextStartedActivity();
        }
    }

    private Scanner scanner() throws Exception {
        // Granting CAMERA before setup lets the screen bind the camera at once instead of showing
        // the permission overlay.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The analysis is captured now, because a later scanner() call binds another screen and
        // getBoundAnalysis would then return that one.
        Scanner scanner = new Scanner(activity, ProcessCameraProvider.getBoundAnalysis());
        // After the first frame the focus box shows and the progress bar hides, which marks the
        // screen as ready to scan.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.focus_View).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activityProgressBar).getVisibility());
        return scanner;
    }

    /**
     * skipping is null when the intent has no skippingBarcode extra and the extra's value
     * otherwise, so passing null asserts that the extra is absent.
     */
    private static void assertOpens(Class<?> screen, String jobId, String url, Boolean skipping, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(jobId, next.getStringExtra("jobId"));
        assertEquals(url, next.getStringExtra("url"));
        assertEquals(skipping, next.hasExtra("skippingBarcode") ? next.getBooleanExtra("skippingBarcode", false) : null);
    }

    /**
     * Matches any FirebaseAnalytics line ending in item_id=<source>, such as "QR Code Scan" or
     * "error_decode".
     */
    private static boolean logged(String source) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.endsWith("item_id=" + source));
    }

    /**
     * Flips the lowest bit of the byte 20 from the end and re-encodes without line breaks, so the
     * token stays valid Base64 of the same length with changed content.
     */
    private static String flipped(String token) {
        byte[] raw = Base64.decode(token, Base64.DEFAULT);
        raw[raw.length - 20] ^= 1;
        return Base64.encodeToString(raw, Base64.NO_WRAP);
    }

    @Test
    public void scannedTokenOpensFaceIntroOrFaceScreenWhenIntroIsOff() throws Exception {
        Scanner first = scanner();
        Scanner second = scanner();
        // 1100 ms passes the 1 s window that each scanner's first frame started, so the QR frame
        // reaches the screen.
        Thread.sleep(1100);
        byte[] frame = qrJpeg(token(app, "job-7", "http://127.0.0.1:9/up"), 480);

        // With the intro preference unset, a scan opens the intro screen, finishes the barcode
        // screen and logs the QR source.
        assertOpens(IntroFaceRecognitionActivity.class, "job-7", "http://127.0.0.1:9/up", null, first.scan(frame));
        assertTrue(first.activity.isFinishing());
        assertTrue(logged("QR Code Scan"));

        // commit writes synchronously, so the second screen already sees face_intro_never_show
        // when it handles the same frame and opens the face screen directly.
        app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putBoolean("face_intro_never_show", true).commit();
        assertOpens(FaceRecognitionActivity.class, "job-7", "http://127.0.0.1:9/up", null, second.scan(frame));
    }

    @Test
    public void scannedWrongCodeShowsErrorUntilAFrameWithoutCode() throws Exception {
        Scanner scanner = scanner();
        Thread.sleep(1100);
        View error = scanner.activity.findViewById(R.id.error_text_view);

        // Text that is not a token shows the error view and logs error_decode rather than starting
        // a screen.
        scanner.camera.pushFrame(qrJpeg("not a token", 480), 0);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(logged("error_decode"));

        // A frame with no code hides the error again, and nothing is started in between.
        scanner.camera.pushFrame(plainJpeg(480, 0xffffff), 0);
        waitFor(() -> error.getVisibility() == View.GONE);
        assertNull(shadowOf(scanner.activity).getNextStartedActivity());
    }

    @Test
    public void scannedReviewCodeOpensTestJob() throws Exception {
        Scanner scanner = scanner();
        Thread.sleep(1100);
        assertOpens(IntroFaceRecognitionActivity.class, "1234", "http://127.0.0.1", null, scanner.scan(qrJpeg("550138", 480)));
        assertTrue(logged("Google Play Review"));
    }

    @Test
    public void codeMenuUsesClipboardTokenElseAsksForCodeAndSettingsMenuOpensSettings() throws Exception {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clip has a leading space and a trailing newline, so the screen must trim it before
        // decoding.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", " " + token(app, "job-7", "http://127.0.0.1:9/up") + "\n"));

        shadow.clickMenuItem(R.id.item_code);
        assertOpens(IntroFaceRecognitionActivity.class, "job-7", "http://127.0.0.1:9/up", null, shadow.getNextStartedActivity());
        assertTrue(logged("Clipboard"));

        // Junk in the clipboard starts nothing, and the menu item opens EnterCodeDialog instead.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "junk"));
        shadow.clickMenuItem(R.id.item_code);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof EnterCodeDialog && ShadowDialog.getLatestDialog().isShowing());

        shadow.clickMenuItem(R.id.item_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterCodeDialogButtons() throws Exception {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        String wrongToken = app.getString(R.string.barcode_scan_error_wrong_token);
        // Blank, wrong and valid input in turn; each Done click closes the dialog.
        String[] typed = {"  ", "wrong", token(app, "job-7", "http://127.0.0.1:9/up")};
        for (String code : typed) {
            shadow.clickMenuItem(R.id.item_code);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.codeEditText)).setText(code);
            dialog.findViewById(R.id.doneInputButton).performClick();
            assertFalse(dialog.isShowing());
        }
        // Only the wrong code toasts and logs error_decode, and only the valid one starts the
        // intro screen.
        assertEquals(wrongToken, ShadowToast.getTextOfLatestToast());
        assertTrue(logged("error_decode"));
        assertOpens(IntroFaceRecognitionActivity.class, "job-7", "http://127.0.0.1:9/up", null, shadow.getNextStartedActivity());
        // One activity and one toast across the three inputs show that the blank code does
        // neither.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());

        shadow.clickMenuItem(R.id.item_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.codeEditText);
        edit.setText("abc");
        // Clear empties the field but keeps the dialog open; cancel then closes it without
        // starting anything.
        dialog.findViewById(R.id.clearInputButton).performClick();
        assertEquals("", edit.getText().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancelInputButton).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void launchTokenOpensFaceIntroSkippingBarcode() throws Exception {
        Intent launch = new Intent(app, BarcodeActivity.class).putExtra("FRS_TOKEN_EXTRA", token(app, "job-7", "http://127.0.0.1:9/up"));
        // Only create() runs, so the token is handled during onCreate.
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, launch).create().get();
        // skippingBarcode true marks the screen as reached from a launch token rather than from a
        // scan.
        assertOpens(IntroFaceRecognitionActivity.class, "job-7", "http://127.0.0.1:9/up", true, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertTrue(logged("App Link"));
    }

    @Test
    public void launchTokenTooShortOrTamperedIsRejected() throws Exception {
        // Five zero bytes and a token with one flipped bit; each must toast the wrong-token text,
        // log error_decode and leave the screen open.
        String[] tokens = {Base64.encodeToString(new byte[5], Base64.NO_WRAP), flipped(token(app, "job-7", "http://127.0.0.1:9/up"))};
        for (String bad : tokens) {
            Intent launch = new Intent(app, BarcodeActivity.class).putExtra("FRS_TOKEN_EXTRA", bad);
            BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, launch).setup().get();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.barcode_scan_error_wrong_token), ShadowToast.getTextOfLatestToast());
        // Each rejection logs its own error_decode line, giving two in total.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.endsWith("item_id=error_decode")).count());
    }

    @Test
    public void cameraPermissionIsAskedFromOverlayAndCameraBindsOnceGranted() {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.permission_request_overlay);
        // Without CAMERA the overlay covers the preview and no analysis is bound.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        overlay.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1507, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(ProcessCameraProvider.getBoundAnalysis());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant and the result are delivered by hand; after the looper runs, the overlay hides
        // and the camera binds.
        activity.onRequestPermissionsResult(1507, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNotNull(ProcessCameraProvider.getBoundAnalysis());
    }

    @Test
    public void focusBoxEdgesFollowTheirBoxConstraintView() {
        // One box view serves as the constraint for all four edges of a 400x800 overlay.
        FrameLayout parent = new FrameLayout(app);
        View box = new View(app);
        box.setId(R.id.bounding_box);
        parent.addView(box);
        FocusBoxOverlayView overlay = new FocusBoxOverlayView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.topHeightConstraint, "@id/bounding_box")
                .addAttribute(R.attr.bottomHeightConstraint, "@id/bounding_box")
                .addAttribute(R.attr.leftWidthConstraint, "@id/bounding_box")
                .addAttribute(R.attr.rightWidthConstraint, "@id/bounding_box")
                .build());
        parent.addView(overlay);
        // The box spans 50..150 across and 100..300 down, so its bottom is 300 and its right is
        // 150.
        box.layout(50, 100, 150, 300);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 400, 800);
        List<Rect> bands = new ArrayList<>();
        // A Canvas that records each drawRect call lets the test compare the drawn bands in order.
        overlay.draw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                bands.add(new Rect(rect));
            }
        });
        // Each edge is the constraint view's far side: bottom 300 for top and bottom, right 150.
        assertEquals(Arrays.asList(new Rect(0, 0, 400, 300), new Rect(0, 300, 400, 800),
                new Rect(0, 300, 150, 300), new Rect(150, 300, 400, 300)), bands);
    }
}
