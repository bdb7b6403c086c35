// Stand-in for CameraX's ImageAnalysis.Builder (CameraX is not served on Maven Central), under the
// obfuscated name I.d_2 the app code uses.
package I;

public final class d_2 {
    /** The mutable config being built. */
    public final w.c0_2 b = new w.c0_2();

    public d_2(int kind) {
    }
}
