// Stand-in for CameraX's ImageInfo (the camera is a device, not served here).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
