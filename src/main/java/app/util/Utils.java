/*
 * Turns camera frames into upright bitmaps and holds the app's locale. getBitmap reads the
 * ImageProxy's underlying Image. JPEG bytes are taken as they are, while YUV_420_888 planes are
 * repacked by toNv21 into one NV21 array and re-encoded to JPEG. Both paths then share a single
 * BitmapFactory decode, followed by a rotation when the frame reports one. The static locale is
 * shared state: LanguageHelper.setAppLanguage replaces it and applyConfiguration reads it.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class Utils {
    /**
     * The app's locale; BaseActivity applies it to every screen.
     */
    public static Locale locale = Locale.getDefault();

    /**
     * The frame as an upright bitmap: JPEG is decoded and YUV_420_888 converted, then both are
     * turned by the frame's rotation. Other formats give null.
     */
    public static Bitmap getBitmap(ImageProxy imageProxy) {
        Image image = imageProxy.getImage();
        if (image == null) {
            return null;
        }
        byte[] bytes;
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // Rewinding makes the copy start at the buffer's beginning even if an earlier reader
            // moved its position.
            buffer.rewind();
            bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The JPEG round trip lets the YUV path reuse the one decode below; quality 100 keeps
            // re-encoding loss as small as possible.
            new YuvImage(toNv21(image), ImageFormat.NV21, image.getWidth(), image.getHeight(), null)
                    .compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, out);
            bytes = out.toByteArray();
        } else {
            return null;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
        // A failed decode gives null and a rotation of 0 needs no new bitmap, so both return here.
        if (decoded == null || rotationDegrees == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotationDegrees);
        // The filter flag smooths the turned pixels; at 90 or 270 degrees width and height swap,
        // so 640x480 becomes 480x640.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    /**
     * Copies the Y plane, then V and U interleaved, honouring each plane's row and pixel strides.
     */
    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 is a full-size Y plane followed by quarter-size V and U samples: for 640x480 that
        // is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int pos = 0;
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Rows may be padded and samples spaced apart, so each byte is found by row stride
                // and pixel stride rather than by a packed index.
                nv21[pos++] = y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        // Chroma is subsampled by 2 in both directions, so one V and one U cover each 2x2 block of
        // Y.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // NV21 puts V before U in each pair; in YUV_420_888, planes[2] is V and planes[1]
                // is U.
                nv21[pos++] = v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                nv21[pos++] = u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }
        return nv21;
    }
}
