// Stand-in for CameraX's AspectRatioStrategy (CameraX is not served on Maven Central); the
// stand-in's camera ignores it.
package androidx.camera.core.resolutionselector;

public final class AspectRatioStrategy {
    public AspectRatioStrategy(int ratio) {
    }
}
