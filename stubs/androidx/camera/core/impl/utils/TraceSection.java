// Stand-in for CameraX's trace-section name helper (CameraX is not served on Maven Central), under
// the obfuscated name a.a_2 the app code uses.
package a;

public final class a_2 {
    public static String D(String name) {
        return name;
    }
}
