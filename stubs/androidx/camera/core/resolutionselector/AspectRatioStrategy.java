// Stand-in for CameraX's AspectRatioStrategy (CameraX is not served on Maven Central), under the
// obfuscated name H.a_2 the app code uses; the stand-in's camera ignores it.
package H;

public final class a_2 {
    public a_2(int ratio) {
    }
}
