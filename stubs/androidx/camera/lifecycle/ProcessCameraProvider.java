// Stand-in for CameraX's ProcessCameraProvider (CameraX is not served on Maven Central). Its
// cameras are Android's CameraManager's, so under Robolectric ShadowCameraManager.addCamera is the
// device.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    /** One camera the device lists: its CameraManager id and LENS_FACING (-1 when unknown). */
    public static final class Info {
        public final String id;
        final int facing;
        Info(String id, int facing) { this.id = id; this.facing = facing; }
        public int getLensFacing() { return facing; }
    }

    public CameraX cameraX = new CameraX();
    private final CameraManager manager;
    private final List<Camera> bound = new ArrayList<>();

    public ProcessCameraProvider(Context context) {
        manager = context.getSystemService(CameraManager.class);
    }

    /** Sets the camera operating mode (1 single, 2 concurrent). */
    public void setCameraOperatingMode(int mode) {
        if (cameraX != null && cameraX.cameraFactory != null) cameraX.cameraFactory.cameraCoordinator.cameraOperatingMode = mode;
    }

    /** The cameras CameraManager lists now, in its order. */
    public List<Info> cameraInfos() {
        List<Info> out = new ArrayList<>();
        try {
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                out.add(new Info(id, facing == null ? -1 : facing));
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Binds the use cases to the first camera facing the selector's way; it sends frames until unbindAll(). */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        // owner is ignored, so frames flow until unbindAll(), whereas CameraX stops the camera
        // when the owner's lifecycle stops.
        for (Info info : cameraInfos()) {
            if (info.facing == selector.lensFacing) {
                Camera camera = new Camera(manager, info.id, useCases);
                bound.add(camera);
                return camera;
            }
        }
        throw new IllegalArgumentException("No " + (selector == CameraSelector.DEFAULT_FRONT_CAMERA ? "front" : "back") + " camera is available");
    }

    public synchronized void unbindAll() {
        for (Camera camera : bound) camera.running = false;
        bound.clear();
    }
}
