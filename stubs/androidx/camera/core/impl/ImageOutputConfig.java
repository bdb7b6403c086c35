// Stand-in for CameraX's ImageOutputConfig (CameraX is not served on Maven Central), under the
// obfuscated name w.U_2 the app code uses.
package w;

public final class U_2 {
    /** Resolution selector option (an H.b_2). */
    public static final String z = "camerax.core.imageOutput.resolutionSelector";

    /** Validates the config: it must hold a resolution selector. */
    public static void m(Q_2 config) {
        if (!(config.a.a.get(z) instanceof H.b_2)) {
            throw new IllegalArgumentException("The config has no resolution selector");
        }
    }
}
