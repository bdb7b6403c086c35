// Stand-in for CameraX's CameraX instance (CameraX is not served on Maven Central).
package androidx.camera.core;

import androidx.camera.core.impl.CameraFactory;

/**
 * cameraFactory is never null in this stub, unlike CameraX before it is initialized.
 */
public final class CameraX {
    /** The camera factory; null until the library is initialized. */
    public CameraFactory cameraFactory = new CameraFactory();
}
