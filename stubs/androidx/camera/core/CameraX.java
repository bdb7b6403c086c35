// Stand-in for CameraX's CameraX instance (CameraX is not served on Maven Central), under the
// obfuscated name u.r_2 the app code uses.
package u;

public final class r_2 {
    /** The camera factory; null until the library is initialized. */
    public n.k f = new n.k();
}
