package app.face.capture.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;
import android.util.Log;

import g.d.b.l2;
import g.d.b.m2;

import java.nio.ByteBuffer;
import java.util.Objects;

public final class DetectFacesRequest extends j.m.b.e implements j.m.a.a<j.g_2> {
    public final FaceCaptureProcessor activity;
    public final m2 imageProxy;

    @Override
    public Object b() {
        // Must be stored before detection starts, because the success listener closes the proxy
        // held on the processor.
        this.activity.imageProxy = this.imageProxy;
        Log.d("performance", "Face Detection Request Received");
        FaceCaptureProcessor processor = this.activity;
        Image image = this.imageProxy.L();
        Objects.requireNonNull(image);
        l2 imageInfo = this.imageProxy.u();
        int rotationDegrees = imageInfo.d();
        // Taken before any conversion and passed with the frame metadata below.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        c.a.a.a.a.j.a.l(image, "Please provide a valid image");
        h.c.e.b.b.a.b(rotationDegrees);
        // 256 is JPEG, 35 is YUV_420_888
        c.a.a.a.a.j.a.e(image.getFormat() == 256 || image.getFormat() == 35,
                "Only JPEG and YUV_420_888 are supported now");
        Image.Plane[] planes = image.getPlanes();
        int limit;
        h.c.e.b.b.a inputImage;
        // JPEG frames are decoded and rotated here, so the detector gets an upright bitmap with
        // rotation 0.
        if (image.getFormat() == 256) {
            limit = image.getPlanes()[0].getBuffer().limit();
            c.a.a.a.a.j.a.e(image.getFormat() == 256, "Only JPEG is supported now");
            Image.Plane[] planes2 = image.getPlanes();
            if (planes2 == null || planes2.length != 1) {
                throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
            }
            ByteBuffer buffer = planes2[0].getBuffer();
            // Rewinding makes sure all bytes are read even if the buffer position was moved
            // earlier; otherwise the decode could get a truncated image.
            buffer.rewind();
            int remaining = buffer.remaining();
            byte[] bytes = new byte[remaining];
            buffer.get(bytes);
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, remaining);
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            Bitmap rotated;
            if (rotationDegrees == 0) {
                rotated = Bitmap.createBitmap(decoded, 0, 0, width, height);
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) rotationDegrees);
                rotated = Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);
            }
            inputImage = new h.c.e.b.b.a(rotated, 0);
        } else {
            // YUV frames go to the detector as they are, with their rotation, so every plane is
            // reset to its start first.
            for (Image.Plane plane : planes) {
                if (plane.getBuffer() != null) {
                    plane.getBuffer().rewind();
                }
            }
            int width = image.getWidth();
            int height = image.getHeight();
            inputImage = new h.c.e.b.b.a(image, width, height, rotationDegrees, null);
            // Estimates the 4:2:0 frame size from the Y plane. For example, a 307200-byte Y plane
            // gives 460800.
            limit = image.getPlanes()[0].getBuffer().limit() * 3 / 2;
        }
        h.c.e.b.b.a.c(image.getFormat(), 5, elapsedRealtime, image.getHeight(), image.getWidth(), limit, rotationDegrees);
        m2 currentProxy = this.imageProxy;
        h.c.e.b.c.c_2 faceDetector = processor.faceDetector;
        Objects.requireNonNull(faceDetector);
        h.c.a.b.k.j_2 detectTask = faceDetector.d(inputImage);
        // The success listener gets the input image for its dimensions and the proxy for
        // processing.
        h.c.a.b.k.j_2 task = detectTask.e(new DetectionSuccessListener<>(processor, inputImage, currentProxy)).c(new DetectionFailureListener(processor));
        task.b(ResultIgnorer.INSTANCE);
        return j.g_2.a;
    }

    public DetectFacesRequest(FaceCaptureProcessor faceCaptureProcessor, m2 imageProxy2) {
        super(0);
        this.activity = faceCaptureProcessor;
        this.imageProxy = imageProxy2;
    }
}
