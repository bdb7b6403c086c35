// Stand-in for CameraX's CameraSelector (CameraX is not served on Maven Central).
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(CameraCharacteristics.LENS_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(CameraCharacteristics.LENS_FACING_BACK);

    /** The LENS_FACING the selected camera has. */
    public final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
