// Stand-in for ML Kit's FaceDetection (not served here): face detection can't run here, so a test
// sets the faces every detector reports through setFaces().
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {
    private static volatile List<Face> faces = Collections.emptyList();

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }

    /** Test hook: every following process() call returns a copy of these faces; null = none. */
    public static void setFaces(List<Face> detected) {
        faces = detected == null ? Collections.<Face>emptyList() : new ArrayList<>(detected);
    }

    static List<Face> currentFaces() {
        return new ArrayList<>(faces);
    }
}
