// Stand-in for CameraX's ProcessCameraProvider (CameraX is not served on Maven Central), under the
// obfuscated name J.e_2 the app code uses. Its cameras are Android's CameraManager's, so under
// Robolectric ShadowCameraManager.addCamera is the device.
package J;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {
    /** One camera the device lists: its CameraManager id and LENS_FACING (-1 when unknown). */
    public static final class Info {
        public final String id;
        final int facing;
        Info(String id, int facing) { this.id = id; this.facing = facing; }
        public int getLensFacing() { return facing; }
    }

    public u.r_2 d = new u.r_2();
    private final CameraManager manager;
    private final List<b_2> bound = new ArrayList<>();

    public e_2(Context context) {
        manager = context.getSystemService(CameraManager.class);
    }

    /** Sets the camera operating mode (1 single, 2 concurrent). */
    public static void b(e_2 provider, int mode) {
        if (provider.d != null && provider.d.f != null) provider.d.f.b.a = mode;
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
    public synchronized b_2 c(LifecycleOwner owner, u.o_2 selector, u.g0_2... useCases) {
        for (Info info : cameraInfos()) {
            if (info.facing == selector.a) {
                b_2 camera = new b_2(manager, info.id, useCases);
                bound.add(camera);
                return camera;
            }
        }
        throw new IllegalArgumentException("No " + (selector == u.o_2.b ? "front" : "back") + " camera is available");
    }

    public synchronized void unbindAll() {
        for (b_2 camera : bound) camera.running = false;
        bound.clear();
    }
}
