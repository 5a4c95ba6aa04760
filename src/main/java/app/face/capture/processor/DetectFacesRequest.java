/*
 * Turns one camera frame into an ML Kit input image and starts face detection on it. Invoked as a
 * no-argument Kotlin function, it records the frame on the processor and converts JPEG or
 * YUV_420_888 frames. It then hands the detector's task to DetectionSuccessListener and
 * DetectionFailureListener, which later close the frame stored on the processor; the completion
 * listener does nothing.
 */
package app.face.capture.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.util.Log;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetector;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DetectFacesRequest extends Lambda<Unit> implements Function0<Unit> {
    public final FaceCaptureProcessor processor;
    public final ImageProxy imageProxy;

    @Override
    public Unit invoke() {
        // Stored before conversion so the detection listeners can close this frame through the
        // processor once detection ends.
        this.processor.imageProxy = this.imageProxy;
        Log.d("performance", "Face Detection Request Received");
        Image image = this.imageProxy.getImage();
        Objects.requireNonNull(image);
        ImageInfo imageInfo = this.imageProxy.getImageInfo();
        int rotationDegrees = imageInfo.getRotationDegrees();
        Preconditions.checkNotNull(image, "Please provide a valid image");
        // Any other format throws IllegalArgumentException here, before any conversion or
        // detection starts.
        Preconditions.checkArgument(image.getFormat() == ImageFormat.JPEG || image.getFormat() == ImageFormat.YUV_420_888,
                "Only JPEG and YUV_420_888 are supported now");
        Image.Plane[] planes = image.getPlanes();
        InputImage inputImage;
        if (image.getFormat() == ImageFormat.JPEG) {
            Preconditions.checkArgument(image.getFormat() == ImageFormat.JPEG, "Only JPEG is supported now");
            if (planes == null || planes.length != 1) {
                throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
            }
            // The compressed JPEG bytes are copied out of its single plane; rewinding first makes
            // the copy start at offset zero even if the buffer was read before.
            ByteBuffer buffer = planes[0].getBuffer();
            buffer.rewind();
            int remaining = buffer.remaining();
            byte[] bytes = new byte[remaining];
            buffer.get(bytes);
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, remaining);
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            Bitmap rotated;
            // Rotation is applied to the bitmap itself, so a 90-degree 640x480 frame comes out
            // 480x640, and the input image below is built with rotation 0.
            if (rotationDegrees == 0) {
                rotated = Bitmap.createBitmap(decoded, 0, 0, width, height);
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) rotationDegrees);
                rotated = Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);
            }
            inputImage = InputImage.fromBitmap(rotated, 0);
        } else {
            // Rewinding each plane lets ML Kit read the YUV data from the start; on this path the
            // rotation is passed to ML Kit instead of being applied.
            for (Image.Plane plane : planes) {
                if (plane.getBuffer() != null) {
                    plane.getBuffer().rewind();
                }
            }
            inputImage = InputImage.fromMediaImage(image, rotationDegrees);
        }
        FaceDetector faceDetector = processor.faceDetector;
        Objects.requireNonNull(faceDetector);
        Task<List<Face>> detectTask = faceDetector.process(inputImage);
        // The success listener gets the converted input image for its dimensions along with the
        // frame; both listeners read shared state from the processor.
        Task<List<Face>> task = detectTask.addOnSuccessListener(new DetectionSuccessListener<>(processor, inputImage, this.imageProxy)).addOnFailureListener(new DetectionFailureListener(processor));
        task.addOnCompleteListener(ResultIgnorer.INSTANCE);
        return Unit.INSTANCE;
    }

    public DetectFacesRequest(FaceCaptureProcessor faceCaptureProcessor, ImageProxy imageProxy) {
        super(0);
        this.processor = faceCaptureProcessor;
        this.imageProxy = imageProxy;
    }
}
