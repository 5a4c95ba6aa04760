/*
 * Crops one camera frame to the square under the on-screen bounding box and hands it to ML Kit
 * barcode scanning. invoke records the frame on the activity and converts it to a bitmap. It
 * scales the box width from preview to bitmap coordinates, cuts a centred square and submits it to
 * the presenter's scanner. Results go to BarcodeSuccessListener and failures to
 * BarcodeFailureListener. The activity's previewView and boundingBox must already be set.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import scanning.BarcodeFailureListener;
import scanning.BarcodeScanner;
import scanning.BarcodeSuccessListener;
import app.util.Utils;

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.common.InputImage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CropImageTask extends Lambda<Unit> implements Function0<Unit> {
    private static final int EXTRA_SPACE = 0;

    public final BarcodeActivity activity;
    public final ImageProxy image;
    public final BarcodeScanner presenter;

    @Override
    public Unit invoke() {
        activity.latestImageProxy = image;
        Bitmap bitmap = Utils.getBitmap(image);
        Intrinsics.checkNotNull(bitmap);

        View previewView = activity.previewView;
        if (previewView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
        }
        View boundingBox = activity.boundingBox;
        if (boundingBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("boundingBox");
        }
        // Example: a preview 1080 px wide and a box 540 px wide give ratio 2, and a 1280x720
        // bitmap then gives cropSize 640.
        float ratio = (float) previewView.getWidth() / boundingBox.getWidth();
        // Side of the square crop, scaled from the bounding box to the bitmap
        float cropSize = bitmap.getWidth() / ratio;

        Log.d(activity.logTag,
                "cropImage: Image size = " + bitmap.getWidth() + ", " + bitmap.getHeight());
        Log.d(activity.logTag,
                "cropImage: Ref size = " + boundingBox.getWidth() + ", " + boundingBox.getHeight());

        // Continuing the example, startX = 640 - 320 = 320 and startY = 360 - 320 = 40. endX and
        // endY are the crop's width and height, not end coordinates, because that is how
        // createBitmap reads them.
        float startX = bitmap.getWidth() / 2 - cropSize / 2 - EXTRA_SPACE;
        float startY = bitmap.getHeight() / 2 - cropSize / 2 - EXTRA_SPACE;
        float endX = cropSize + EXTRA_SPACE;
        float endY = cropSize + EXTRA_SPACE;

        // Start offsets are kept at or above the margin, and the crop size is kept at or below the
        // bitmap's own dimensions.
        if (startX < EXTRA_SPACE) startX = EXTRA_SPACE;
        if (startY < EXTRA_SPACE) startY = EXTRA_SPACE;
        if (endY > bitmap.getHeight()) endY = bitmap.getHeight();
        if (endX > bitmap.getWidth()) endX = bitmap.getWidth();

        Bitmap bitmapFinal = Bitmap.createBitmap(bitmap, (int) startX, (int) startY, (int) endX, (int) endY);

        Log.d(activity.logTag,
                "cropImage: Bitmap Final size = " + bitmapFinal.getWidth() + ", " + bitmapFinal.getHeight());

        com.google.mlkit.vision.barcode.BarcodeScanner scanner = presenter.scanner;
        // Rotation 0 means the cropped bitmap is scanned as it stands.
        InputImage inputImage = InputImage.fromBitmap(bitmapFinal, 0);
        scanner.process(inputImage).addOnCompleteListener(new BarcodeSuccessListener<>(presenter)).addOnFailureListener(new BarcodeFailureListener(presenter));

        return Unit.INSTANCE;
    }

    public CropImageTask(BarcodeActivity activity, ImageProxy image, BarcodeScanner presenter) {
        super(0);
        this.activity = activity;
        this.image = image;
        this.presenter = presenter;
    }
}
