// Stand-in for CameraX's ResolutionStrategy (CameraX is not served on Maven Central): the
// stand-in's camera sends frames of its bound size.
package androidx.camera.core.resolutionselector;

import android.util.Size;

public final class ResolutionStrategy {
    public final Size boundSize;

    /**
     * fallbackRule is dropped here, while CameraX keeps it for getFallbackRule().
     */
    public ResolutionStrategy(Size size, int fallbackRule) {
        boundSize = size;
    }
}
