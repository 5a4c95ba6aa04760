/*
 * Handles the face list from a successful detection: it picks one face to process in depth or
 * reports why none can be used, then times and releases the frame. Each rejection path draws boxes
 * for all detected faces, sends a status code to the processor's callback, resets detection and
 * returns to the straight-face phase. Frame timing and closing use fields shared on the processor.
 */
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
    public final FaceCaptureProcessor processor;
    public final InputImage resultImage;
    public final ImageProxy imageProxy;

    @Override
    public void onSuccess(Object obj) {
        List list = (List) obj;
        InputImage inputImage = this.resultImage;
        int imageHeight = inputImage.getHeight();
        int imageWidth = inputImage.getWidth();
        Log.d("performance", "Face Detection Done");
        // An empty list reports code 7; exactly one face is processed as-is, without a size check.
        if (!list.isEmpty()) {
            if (list.size() == 1) {
                Object firstFace = list.get(0);
                processor.processSingleFace((Face) firstFace, imageHeight, imageWidth, imageProxy);
            } else {
                // With several faces, any the processor classifies as size class 3 are dropped;
                // one remaining face is processed, none reports code 3, and two or more report
                // code 6.
                ArrayList workingFaces = new ArrayList();
                for (Object face : list) {
                    if (processor.classifyFaceSize((Face) face, imageHeight, imageWidth) != 3) {
                        workingFaces.add(face);
                    }
                }
                int size = workingFaces.size();
                if (size != 0) {
                    if (size != 1) {
                        // Boxes are drawn for the full list, including faces filtered out above.
                        processor.drawFaceBoxes(list, imageHeight, imageWidth, false);
                        processor.notifyCallback(6);
                        FaceCaptureProcessor.resetDetection(processor, null, 0, 0, 7);
                        Log.i("random", "onSuccess: multiple face found");
                        processor.resetToRotateStraightPhase();
                    } else {
                        Object workingFace = workingFaces.get(0);
                        processor.processSingleFace((Face) workingFace, imageHeight, imageWidth, imageProxy);
                    }
                } else {
                    processor.drawFaceBoxes(list, imageHeight, imageWidth, false);
                    processor.notifyCallback(3);
                    FaceCaptureProcessor.resetDetection(processor, null, 0, 0, 7);
                    Log.i("random", "onSuccess: working face size 0");
                    processor.resetToRotateStraightPhase();
                }
            }
        } else {
            processor.drawFaceBoxes(list, imageHeight, imageWidth, false);
            processor.notifyCallback(7);
            FaceCaptureProcessor.resetDetection(processor, null, 0, 0, 7);
            Log.i("random", "onSuccess: face empty");
            processor.resetToRotateStraightPhase();
        }
        Log.d("performance", "Frame Requested");
        // The frame closed is the one stored on the processor by the latest DetectFacesRequest.
        if (this.processor.imageProxy != null) {
            // A timeoutStart of -1 marks no earlier frame, so the first frame shows no rate;
            // otherwise fps is 1000 over the milliseconds since the last release, so 50 ms gives
            // 20.
            if (this.processor.timeoutStart != -1L) {
                int fps = MathKt.roundToInt(1000.0f / ((float) (System.currentTimeMillis() - this.processor.timeoutStart)));
                this.processor.activity.runOnUiThread(new ShowFpsTask(this.processor, fps));
            }
            // Stamping the time just before closing measures each interval from one frame release
            // to the next.
            this.processor.timeoutStart = System.currentTimeMillis();
            this.processor.imageProxy.close();
        }
    }

    public DetectionSuccessListener(FaceCaptureProcessor faceCaptureProcessor, InputImage inputImage, ImageProxy imageProxy) {
        this.processor = faceCaptureProcessor;
        this.resultImage = inputImage;
        this.imageProxy = imageProxy;
    }
}
