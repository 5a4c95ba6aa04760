// Stand-in for ML Kit's BarcodeScanner (not served here): decodes QR codes from the image's pixels
// with ZXing (Bitmap, JPEG media image or the Y plane of a YUV_420_888 media image).
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds only QR codes, whereas ML Kit's scanner reads all its supported formats by default, and
 * returns an already-completed Task instead of working in the background. Pixels come from the
 * Bitmap, a decoded JPEG, or the Y plane copied row by row through its strides, and rotation is
 * ignored. Decoding tries HybridBinarizer, then GlobalHistogramBinarizer only if nothing was
 * found, keeping distinct texts in first-found order. Other image formats give an empty list.
 */
public class BarcodeScanner {
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    BarcodeScanner() {
    }

    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        try {
            LuminanceSource source = luminance(image);
            if (source != null) {
                for (String text : decode(source)) {
                    barcodes.add(new Barcode(text));
                }
            }
        } catch (RuntimeException e) {
            return Tasks.forException(new MlKitException("Barcode scanning failed: " + e, 0));
        }
        return Tasks.forResult(barcodes);
    }

    private static LuminanceSource luminance(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        Image media = image.getMediaImage();
        if (bitmap == null && media != null && media.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = media.getPlanes()[0].getBuffer().duplicate();
            buffer.rewind();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new RGBLuminanceSource(w, h, pixels);
        }
        if (media != null && media.getFormat() == ImageFormat.YUV_420_888) {
            Image.Plane plane = media.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer().duplicate();
            int w = media.getWidth();
            int h = media.getHeight();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            byte[] y = new byte[w * h];
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    y[row * w + col] = buffer.get(row * rowStride + col * pixelStride);
                }
            }
            return new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false);
        }
        return null;
    }

    private static Set<String> decode(LuminanceSource source) {
        Set<String> texts = new LinkedHashSet<>();
        Binarizer[] binarizers = {new HybridBinarizer(source), new GlobalHistogramBinarizer(source)};
        for (Binarizer binarizer : binarizers) {
            BinaryBitmap bitmap = new BinaryBitmap(binarizer);
            try {
                for (Result result : new QRCodeMultiReader().decodeMultiple(bitmap, HINTS)) {
                    texts.add(result.getText());
                }
            } catch (ReaderException ignored) {
                // nothing found this way
            }
            try {
                for (Result result : new GenericMultipleBarcodeReader(new QRCodeReader())
                        .decodeMultiple(bitmap, HINTS)) {
                    texts.add(result.getText());
                }
            } catch (ReaderException ignored) {
                // nothing found this way
            }
            if (!texts.isEmpty()) {
                break;
            }
        }
        return texts;
    }
}
