// Stand-in for CameraX's ResolutionSelector (CameraX is not served on Maven Central).
package androidx.camera.core.resolutionselector;

public final class ResolutionSelector {
    public final ResolutionStrategy resolutionStrategy;

    /**
     * ratio is dropped here, while CameraX's selector keeps it for getAspectRatioStrategy().
     */
    public ResolutionSelector(AspectRatioStrategy ratio, ResolutionStrategy resolution) {
        resolutionStrategy = resolution;
    }
}
