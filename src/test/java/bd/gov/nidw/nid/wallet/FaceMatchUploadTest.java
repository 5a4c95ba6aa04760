/*
 * Feeds captured bitmaps straight into onFaceCaptured and checks what follows: the match beeps,
 * the saved crop, the upload and commence requests, the error dialogs with their buttons, and the
 * retry after a mismatch. A local HttpServer records each request as method, path, Content-Type
 * and either the commence body or the upload byte count. It answers with uploadStatus or
 * commenceStatus, which the tests change to pick an outcome. The commence address reaches the app
 * through a system property set in setUp and cleared in tearDown. The last test drives
 * FaceRecognizer's nearest-match search on its own, without the activity.
 */
package bd.gov.nidw.nid.wallet;

import static bd.gov.nidw.nid.wallet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.face.capture.processor.FaceRecognizer;
import app.overlay.model.LabeledScore;

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;
import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Matching the side faces against the frontal one, the upload, the commence call and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FaceMatchUploadTest {
    /**
     * Written by the server's handler thread and read by the test thread, hence a thread-safe
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * volatile so the handler thread sees statuses changed between cases in the same test.
     */
    private volatile int uploadStatus = 200;
    private volatile int commenceStatus = 200;
    private Bitmap full;
    private Bitmap crop;

    @Before
    public void setUp() throws IOException {
        // Port 0 asks the system for a free port; base() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // The commence body is logged as text so its form field can be checked; the upload is
            // logged only by length.
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + (path.equals("/commence") ? new String(body, StandardCharsets.UTF_8) : body.length));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(path.equals("/commence") ? commenceStatus : uploadStatus, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("commence.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/commence");
        full = picture(Color.rgb(200, 120, 40));
        // Offset 80,27 and size 320x426 give the box (80,27)-(400,453) that the tests pass to
        // onFaceCaptured.
        crop = Bitmap.createBitmap(full, 80, 27, 320, 426);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("commence.url");
    }

    /** Left half one colour, right half white, so a crop has some structure. */
    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, color);
            }
        }
        return bitmap;
    }

    private FaceRecognitionActivity screen(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceRecognitionActivity.class)
                .putExtra("url", url).putExtra("jobId", "job-9");
        return Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup().get();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Polls until the latest dialog is a showing AlertDialog, checks its message against the
     * resource, and returns it so the caller can press a button.
     */
    private static AlertDialog dialogSaying(Context context, int message) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void matchingSidesUploadTheFrontalCropAndFinishAfterTheReview() throws Exception {
        FaceRecognitionActivity activity = screen(base() + "/upload");
        // All three crops are the same bitmap, so every side matches.
        activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.success_beep));
        // The saved file has the crop's 320x426 size, not the 480 frame, so the frontal crop is
        // what gets written.
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.FILE_PATH, "temp.jpeg").getPath());
        assertEquals(320, saved.getWidth());
        assertEquals(426, saved.getHeight());
        // Exactly two requests in order: a JPEG PUT to the upload path, then a form POST whose
        // body ends with jobId=job-9.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("PUT /upload image/jpeg "));
        assertTrue(requests.get(1), requests.get(1).startsWith("POST /commence application/x-www-form-urlencoded"));
        assertTrue(requests.get(1), requests.get(1).endsWith(" jobId=job-9"));

        Dialog finished = ShadowDialog.getLatestDialog();
        // OK on the final dialog finishes the screen and stores review_prompt_done in app_pref.
        finished.findViewById(R.id.ok_button).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("review_prompt_done", false));
    }

    @Test
    public void aSideThatDoesNotMatchBeepsAndStartsAfreshTwoSecondsLater() throws Exception {
        FaceRecognitionActivity activity = screen(base() + "/upload");
        Bitmap other = Bitmap.createBitmap(picture(Color.rgb(20, 200, 220)), 80, 27, 320, 426);
        // Only the third crop comes from a differently coloured picture. That side fails to match,
        // and the analytics log names Left as the only match.
        activity.onFaceCaptured(crop, crop, other, full, new Rect(80, 27, 400, 453));

        assertTrue(activity.imageProcessor.isOverlayFlipped);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.failed_beep));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("item_id=Matched Only: Left")));
        // After two seconds of looper time the overlay is unflipped, and nothing was sent to the
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.imageProcessor.isOverlayFlipped);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void eachFailureShowsItsDialog() throws Exception {
        // Each row is upload status, commence status, expected message. A 403 upload or a 400
        // commence gives the session error; a 500 from either gives the network error.
        int[][] cases = {{403, 200, R.string.session_error_desc}, {500, 200, R.string.network_error_desc},
                {200, 400, R.string.session_error_desc}, {200, 500, R.string.network_error_desc}};
        for (int[] c : cases) {
            uploadStatus = c[0];
            commenceStatus = c[1];
            FaceRecognitionActivity activity = screen(base() + "/upload");
            activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));
            dialogSaying(activity, c[2]);
            // Dismissed so the next dialogSaying waits for the new dialog instead of matching this
            // one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // With the server stopped the connection itself fails, which gives the no-internet message
        // rather than a status-based one.
        server.stop(0);
        FaceRecognitionActivity activity = screen(base() + "/upload");
        activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));
        dialogSaying(activity, R.string.no_internet_desc);
    }

    @Test
    public void errorDialogButtonsRetryOrGoBack() throws Exception {
        uploadStatus = 500;
        FaceRecognitionActivity activity = screen(base() + "/upload");
        activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));
        // Neutral retries: the screen stays open and captureDone is cleared, so onFaceCaptured can
        // run again.
        dialogSaying(activity, R.string.network_error_desc).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.captureDone);
        assertFalse(activity.isFinishing());

        activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));
        // Negative abandons the capture and returns to the scanner.
        dialogSaying(activity, R.string.network_error_desc).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertBackToBarcode(activity);

        uploadStatus = 403;
        activity = screen(base() + "/upload");
        activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));
        // On the session error the positive button also returns to the scanner.
        dialogSaying(activity, R.string.session_error_desc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertBackToBarcode(activity);

        server.stop(0);
        activity = screen(base() + "/upload");
        activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));
        // No-internet follows the same pattern: neutral retries, negative returns to the scanner.
        dialogSaying(activity, R.string.no_internet_desc).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.captureDone);
        activity.onFaceCaptured(crop, crop, crop, full, new Rect(80, 27, 400, 453));
        dialogSaying(activity, R.string.no_internet_desc).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertBackToBarcode(activity);
    }

    private static void assertBackToBarcode(FaceRecognitionActivity activity) {
        // Runs work posted by the button click before checking the finish and the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(BarcodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearestMatchUsesTheEmbeddingDistanceAndItsThreshold() {
        // The listener does nothing; only scaling, embedding and the search are exercised.
        FaceRecognizer recognizer = new FaceRecognizer(RuntimeEnvironment.getApplication(), (l, r, ld, rd) -> { });
        Bitmap face = recognizer.scaleBitmap(crop);
        Pair<String, Float> unknown = recognizer.findNearest(face);
        // With no known faces the search reports Float.MAX_VALUE as the distance.
        assertEquals(Float.MAX_VALUE, unknown.second, 0f);

        LabeledScore reference = new LabeledScore("");
        // Stores the face's own embedding under recognizer.label, so searching that same face
        // returns the label at distance 0.
        reference.tag = recognizer.recognize(face, true).tag;
        recognizer.getKnownFaces().put(recognizer.label, reference);
        Pair<String, Float> same = recognizer.findNearest(face);
        assertEquals(recognizer.label, same.first);
        assertEquals(0f, same.second, 1e-6f);
        // A blue picture lands at least 1 away. It gets the empty label, yet still a real computed
        // distance rather than Float.MAX_VALUE.
        Pair<String, Float> other = recognizer.findNearest(recognizer.scaleBitmap(picture(Color.BLUE)));
        assertEquals("", other.first);
        assertTrue(other.second >= 1f);
        assertNotEquals(Float.MAX_VALUE, other.second);
        Log.d("test", "distance " + other.second);
    }
}
