// Stand-in for CameraX's CameraFactory (CameraX is not served on Maven Central): its camera
// coordinator holds the camera operating mode.
package androidx.camera.core.impl;

public final class CameraFactory {
    public static final class CameraCoordinator {
        /** 0 unspecified, 1 single camera, 2 concurrent cameras. */
        public int cameraOperatingMode;
    }

    public final CameraCoordinator cameraCoordinator = new CameraCoordinator();
}
