/*
 * Builds a face crop rectangle from the landmarks of the processor's front face. It hands that
 * rectangle, the three capture bitmaps and the full bitmap to the processor's callback. The
 * rectangle is sized from landmark geometry and clamped to the full bitmap; the bitmaps are passed
 * on unchanged.
 */
package app.face.capture.processor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.Objects;

public final class FaceCropTask implements Runnable {
    public final FaceCaptureProcessor processor;
    public final Bitmap centerBitmap;
    public final Bitmap leftBitmap;
    public final Bitmap rightBitmap;

    @Override
    public final void run() {
        FaceCaptureProcessor.FaceCaptureCallback faceCaptureCallback = processor.callback;
        Bitmap fullBitmap = FaceCaptureProcessor.getFullBitmap(processor);
        Face face = processor.frontFace;
        // Left eye, right eye and nose base of the front face, with null landmarks when there is
        // no face; any null point fails requireNonNull below with NullPointerException.
        FaceCaptureProcessor.LandmarkPoints landmarkPoints = new FaceCaptureProcessor.LandmarkPoints(
                face != null ? face.getLandmark(FaceLandmark.LEFT_EYE) : null,
                face != null ? face.getLandmark(FaceLandmark.RIGHT_EYE) : null,
                face != null ? face.getLandmark(FaceLandmark.NOSE_BASE) : null);
        int width = FaceCaptureProcessor.getFullBitmap(this.processor).getWidth();
        int height = FaceCaptureProcessor.getFullBitmap(this.processor).getHeight();
        // Crop box sized from the distance between the first two landmarks, clamped to the bitmap
        Rect rect = new Rect();
        Point firstPoint = landmarkPoints.firstPoint;
        Point secondPoint = landmarkPoints.secondPoint;
        Objects.requireNonNull(firstPoint);
        double firstX = firstPoint.x;
        double firstY = firstPoint.y;
        Objects.requireNonNull(secondPoint);
        int secondX = secondPoint.x;
        double dy = secondPoint.y - firstY;
        double dx = secondX - firstX;
        // The side length is four times the distance between the first two points, so points
        // (100,200) and (160,200) give 60 and a size of 240.
        double size = Math.sqrt(dx * dx + dy * dy) * 4.0;
        Point topPoint = landmarkPoints.secondPoint;
        Objects.requireNonNull(topPoint);
        // With the second point at y=200 and size 240, top is 200 - 145 = 55; the box is size
        // wide, centred on the third point's x, and size/0.75 tall, so bottom is 55 + 320 = 375.
        rect.top = (int) (topPoint.y - (0.6 * size + 1));
        Point thirdPoint = landmarkPoints.thirdPoint;
        Objects.requireNonNull(thirdPoint);
        int left = (int) (thirdPoint.x - size / 2.0);
        rect.left = left;
        int right = (int) size + left;
        rect.right = right;
        int top = rect.top;
        int bottom = (int) (size / 0.75) + top;
        rect.bottom = bottom;
        // Clamping comes after right and bottom are computed from the unclamped left and top, so
        // clipping one edge does not move the opposite edge.
        rect.left = left <= 0 ? 0 : left;
        rect.top = top <= 0 ? 0 : top;
        rect.right = right >= width ? width - 1 : right;
        rect.bottom = bottom >= height ? height - 1 : bottom;
        faceCaptureCallback.onFaceCaptured(centerBitmap, leftBitmap, rightBitmap, fullBitmap, rect);
    }

    public FaceCropTask(FaceCaptureProcessor faceCaptureProcessor, Bitmap centerBitmap, Bitmap leftBitmap, Bitmap rightBitmap) {
        this.processor = faceCaptureProcessor;
        this.centerBitmap = centerBitmap;
        this.leftBitmap = leftBitmap;
        this.rightBitmap = rightBitmap;
    }
}
