// Stand-in for ML Kit's FaceDetectorOptions (not served here): stores the chosen settings only.
package com.google.mlkit.vision.face;

/**
 * Records the settings only: nothing reads these private fields, so landmark, contour,
 * classification, performance, tracking and minimum face size do not affect what detection
 * returns, unlike ML Kit.
 */
public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final int landmarkMode;
    private final int contourMode;
    private final int classificationMode;
    private final int performanceMode;
    private final boolean trackingEnabled;
    private final float minFaceSize;

    private FaceDetectorOptions(Builder builder) {
        this.landmarkMode = builder.landmarkMode;
        this.contourMode = builder.contourMode;
        this.classificationMode = builder.classificationMode;
        this.performanceMode = builder.performanceMode;
        this.trackingEnabled = builder.trackingEnabled;
        this.minFaceSize = builder.minFaceSize;
    }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int contourMode = CONTOUR_MODE_NONE;
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private boolean trackingEnabled;
        private float minFaceSize = 0.1f;

        public Builder setLandmarkMode(int mode) {
            landmarkMode = mode;
            return this;
        }

        public Builder setContourMode(int mode) {
            contourMode = mode;
            return this;
        }

        public Builder setClassificationMode(int mode) {
            classificationMode = mode;
            return this;
        }

        public Builder setPerformanceMode(int mode) {
            performanceMode = mode;
            return this;
        }

        public Builder enableTracking() {
            trackingEnabled = true;
            return this;
        }

        public Builder setMinFaceSize(float size) {
            minFaceSize = size;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
