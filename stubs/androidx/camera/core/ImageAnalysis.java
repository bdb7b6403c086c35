// Stand-in for CameraX's ImageAnalysis use case (CameraX is not served on Maven Central), under the
// obfuscated name u.A_2 the app code uses.
package u;

public final class A_2 extends g0_2 {
    public final Object p = new Object();
    public final D_2 o = new D_2();
    public D_2.Analyzer q;
    public final w.Q_2 config;

    public A_2(w.Q_2 config) {
        this.config = config;
    }

    /** Marks the use case active in the library; the stand-in's camera needs no notice. */
    public void m() {
    }
}
