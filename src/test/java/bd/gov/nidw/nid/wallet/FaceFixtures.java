package bd.gov.nidw.nid.wallet;

import android.graphics.PointF;
import android.graphics.Rect;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;

/** Faces as the detector stand-in returns them, laid out for a 480x480 frame. */
final class FaceFixtures {
    static final int SIZE = 480;
    /** The crop box FaceCropTask derives from the eyes (200,220), (280,220) and the nose (240,260). */
    static final Rect FRONTAL_CROP = new Rect(80, 27, 400, 453);

    private FaceFixtures() {
    }

    static Face face(Rect box, float x, float y, float z, Float leftEye, Float rightEye) {
        int[][] points = {{0, 240, 300}, {11, 270, 290}, {5, 210, 290}, {10, 280, 220}, {4, 200, 220},
                {9, 330, 240}, {3, 150, 240}, {7, 300, 260}, {1, 180, 260}, {6, 240, 260}};
        List<FaceLandmark> landmarks = new ArrayList<>();
        for (int[] p : points) {
            landmarks.add(new FaceLandmark(p[0], new PointF(p[1], p[2])));
        }
        return new Face(box, x, y, z, leftEye, rightEye, landmarks);
    }

    /** A face of 11% of the frame, centred, eyes open, turned by yaw degrees. */
    static Face turned(float yaw) {
        return face(new Rect(160, 160, 320, 320), 0, yaw, 0, 0.9f, 0.9f);
    }

    static Face eyes(float open) {
        return face(new Rect(160, 160, 320, 320), 0, 0, 0, open, open);
    }
}
