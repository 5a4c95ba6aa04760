package app.face.capture.processor;

import android.util.Log;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;

import java.util.ArrayList;
import java.util.List;

import kotlin.math.MathKt;

public final class DetectionSuccessListener<TResult> implements OnSuccessListener {
    public final FaceCaptureProcessor activity;
    public final InputImage resultImage;
    public final ImageProxy imageProxy;

    @Override
    public void onSuccess(Object obj) {
        List list = (List) obj;
        FaceCaptureProcessor processor = this.activity;
        InputImage inputImage = this.resultImage;
        // The dimensions come from the detector input, which for JPEG is already rotated upright.
        int imageHeight = inputImage.getHeight();
        int imageWidth = inputImage.getWidth();
        ImageProxy imageProxy2 = this.imageProxy;
        Log.d("performance", "Face Detection Done");
        // Outcomes: one face is processed directly. With several faces, class-3 sizes are dropped;
        // one remaining face is processed, more than one reports 6, and none reports 3. An empty
        // list reports 7. Every failure draws the boxes, resets, and returns to the
        // rotate-straight phase.
        if (!list.isEmpty()) {
            // A lone face skips the size filter.
            if (list.size() == 1) {
                Object firstFace = list.get(0);
                processor.processSingleFace((Face) firstFace, imageHeight, imageWidth, imageProxy2);
            } else {
                ArrayList workingFaces = new ArrayList();
                for (Object face : list) {
                    if (processor.classifyFaceSize((Face) face, imageHeight, imageWidth) != 3) {
                        workingFaces.add(face);
                    }
                }
                int size = workingFaces.size();
                if (size != 0) {
                    if (size != 1) {
                        // Boxes are drawn for every detected face, including the filtered ones.
                        processor.drawFaceBoxes(list, imageHeight, imageWidth, false);
                        processor.notifyCallback(6);
                        FaceCaptureProcessor.resetDetection$default(processor, null, 0, 0, 7);
                        Log.i("random", "onSuccess: multiple face found");
                        processor.resetToRotateStraightPhase();
                    } else {
                        Object workingFace = workingFaces.get(0);
                        processor.processSingleFace((Face) workingFace, imageHeight, imageWidth, imageProxy2);
                    }
                } else {
                    processor.drawFaceBoxes(list, imageHeight, imageWidth, false);
                    processor.notifyCallback(3);
                    FaceCaptureProcessor.resetDetection$default(processor, null, 0, 0, 7);
                    Log.i("random", "onSuccess: working face size 0");
                    processor.resetToRotateStraightPhase();
                }
            }
        } else {
            processor.drawFaceBoxes(list, imageHeight, imageWidth, false);
            processor.notifyCallback(7);
            FaceCaptureProcessor.resetDetection$default(processor, null, 0, 0, 7);
            Log.i("random", "onSuccess: face empty");
            processor.resetToRotateStraightPhase();
        }
        Log.d("performance", "Frame Requested");
        // Closes whichever proxy the processor currently holds, releasing the frame so the next
        // one can arrive.
        if (this.activity.imageProxy != null) {
            // -1 means there is no previous frame, so the first frame shows no fps.
            if (this.activity.timeoutStart != -1L) {
                // Frame rate comes from the interval since the previous frame: a 40 ms interval
                // gives 25.
                int fps = MathKt.roundToInt(1000.0f / ((float) (System.currentTimeMillis() - this.activity.timeoutStart)));
                this.activity.activity.runOnUiThread(new ShowFpsTask(this.activity, fps));
            }
            // Updated after the fps calculation so that the next frame measures frame-to-frame
            // time.
            this.activity.timeoutStart = System.currentTimeMillis();
            ImageProxy imageProxy3 = this.activity.imageProxy;
            java.util.Objects.requireNonNull(imageProxy3);
            imageProxy3.close();
        }
    }

    public DetectionSuccessListener(FaceCaptureProcessor faceCaptureProcessor, InputImage inputImage, ImageProxy imageProxy2) {
        this.activity = faceCaptureProcessor;
        this.resultImage = inputImage;
        this.imageProxy = imageProxy2;
    }
}
