// Stand-in for CameraX's CameraSelector (the camera is a device, not served here).
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
