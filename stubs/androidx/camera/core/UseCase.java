// Stand-in for CameraX's UseCase (the camera is a device, not served here): what a camera
// provider binds.
package androidx.camera.core;

public abstract class UseCase {
}
