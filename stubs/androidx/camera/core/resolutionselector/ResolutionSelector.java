// Stand-in for CameraX's ResolutionSelector (CameraX is not served on Maven Central), under the
// obfuscated name H.b_2 the app code uses.
package H;

public final class b_2 {
    public final c_2 b;

    public b_2(a_2 ratio, c_2 resolution) {
        b = resolution;
    }
}
