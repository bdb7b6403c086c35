// Stand-in for CameraX's CameraSelector (CameraX is not served on Maven Central), under the
// obfuscated name u.o_2 the app code uses.
package u;

import android.hardware.camera2.CameraCharacteristics;

public final class o_2 {
    public static final o_2 b = new o_2(CameraCharacteristics.LENS_FACING_FRONT);
    public static final o_2 c = new o_2(CameraCharacteristics.LENS_FACING_BACK);

    /** The LENS_FACING the selected camera has. */
    public final int a;

    private o_2(int a) {
        this.a = a;
    }
}
