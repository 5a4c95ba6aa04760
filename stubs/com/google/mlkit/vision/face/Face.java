// Stand-in for ML Kit's Face (not served here): a plain value built by a test.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes all values through a public constructor, which ML Kit's Face lacks. Eye probabilities
 * outside 0 to 1 read back as null, and the landmarks are copied from the given list.
 */
public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleX;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final List<FaceLandmark> landmarks;

    public Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ,
            Float leftEyeOpenProbability, Float rightEyeOpenProbability, List<FaceLandmark> landmarks) {
        this.boundingBox = boundingBox;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.landmarks = landmarks == null ? new ArrayList<>() : new ArrayList<>(landmarks);
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    public Float getLeftEyeOpenProbability() {
        return probability(leftEyeOpenProbability);
    }

    public Float getRightEyeOpenProbability() {
        return probability(rightEyeOpenProbability);
    }

    public FaceLandmark getLandmark(int type) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == type) {
                return landmark;
            }
        }
        return null;
    }

    private static Float probability(Float value) {
        return value == null || value < 0f || value > 1f ? null : value;
    }
}
