// Stand-in for CameraX's ImageAnalysis (not served here): no camera device exists, so frames come
// from a test through pushFrame(), which hands them to the analyzer on the analyzer's executor.
package androidx.camera.core;

import android.graphics.BitmapFactory;
import android.util.Size;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final Size targetResolution;
    private final int backpressureStrategy;
    private Executor executor;
    private Analyzer analyzer;

    ImageAnalysis(Size targetResolution, int backpressureStrategy) {
        this.targetResolution = targetResolution;
        this.backpressureStrategy = backpressureStrategy;
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /**
     * Test hook: delivers a JPEG frame as an ImageProxy (format JPEG, size read from the JPEG) to
     * the analyzer on its executor. Does nothing when no analyzer is set or when this use case was
     * unbound (or its lifecycle destroyed) after having been bound.
     */
    public void pushFrame(byte[] jpeg, int rotationDegrees) {
        final Executor exec;
        final Analyzer target;
        synchronized (this) {
            exec = executor;
            target = analyzer;
        }
        if (exec == null || target == null || isDetached()) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        final ImageProxy proxy =
                new JpegImageProxy(jpeg, bounds.outWidth, bounds.outHeight, rotationDegrees);
        exec.execute(() -> target.analyze(proxy));
    }

    public static final class Builder {
        private Size targetResolution;
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            this.backpressureStrategy = strategy;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution, backpressureStrategy);
        }
    }
}
