// Stand-in part of CameraX's ImageProxy (not served here): wraps a test-pushed JPEG frame as an
// android.media.Image of format JPEG (256) with one plane holding the JPEG bytes.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import java.nio.ByteBuffer;

final class JpegImageProxy implements ImageProxy {
    private final JpegImage image;
    private final int rotationDegrees;

    JpegImageProxy(byte[] jpeg, int width, int height, int rotationDegrees) {
        this.image = new JpegImage(jpeg, width, height);
        this.rotationDegrees = rotationDegrees;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public ImageInfo getImageInfo() {
        return () -> rotationDegrees;
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public int getFormat() {
        // Always JPEG, whereas CameraX's ImageAnalysis delivers YUV_420_888 by default, so
        // analyzers get one compressed plane instead of three pixel planes.
        return ImageFormat.JPEG;
    }

    @Override
    public void close() {
        // Only invalidates the image; unlike CameraX, later frames are delivered whether or not
        // the previous one was closed.
        image.close();
    }

    private static final class JpegImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        JpegImage(byte[] jpeg, int width, int height) {
            this.width = width;
            this.height = height;
            final ByteBuffer buffer = ByteBuffer.wrap(jpeg.clone());
            this.planes = new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    throwISEIfImageIsInvalid();
                    return buffer;
                }
            }};
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return planes.clone();
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
