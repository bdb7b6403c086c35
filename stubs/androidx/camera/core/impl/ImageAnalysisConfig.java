// Stand-in for CameraX's ImageAnalysisConfig (CameraX is not served on Maven Central), under the
// obfuscated name w.Q_2 the app code uses.
package w;

public final class Q_2 {
    /** Backpressure strategy option (0 keep only latest). */
    public static final String N = "camerax.core.imageAnalysis.backpressureStrategy";
    /** Output image format option (1 YUV_420_888). */
    public static final String Q = "camerax.core.imageAnalysis.outputImageFormat";

    public final c0_2 a;

    public Q_2(c0_2 options) {
        a = options;
    }
}
