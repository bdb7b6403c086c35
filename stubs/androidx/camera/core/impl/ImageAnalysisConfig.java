// Stand-in for CameraX's ImageAnalysisConfig (CameraX is not served on Maven Central).
package androidx.camera.core.impl;

public final class ImageAnalysisConfig {
    /** Backpressure strategy option (0 keep only latest). */
    public static final String OPTION_BACKPRESSURE_STRATEGY = "camerax.core.imageAnalysis.backpressureStrategy";
    /** Output image format option (1 YUV_420_888). */
    public static final String OPTION_OUTPUT_IMAGE_FORMAT = "camerax.core.imageAnalysis.outputImageFormat";

    public final MutableOptionsBundle optionsBundle;

    public ImageAnalysisConfig(MutableOptionsBundle options) {
        optionsBundle = options;
    }
}
