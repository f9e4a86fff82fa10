// Stand-in for CameraX's ImageProxy (the camera is a device, not served here): one frame, which
// tells how often it was closed.
package androidx.camera.core;

import android.media.Image;

public class ImageProxy implements AutoCloseable {
    private final Image image;
    private int closeCount;

    public ImageProxy(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return () -> 0;
    }

    @Override
    public void close() {
        closeCount++;
    }

    public int getCloseCount() {
        return closeCount;
    }
}
