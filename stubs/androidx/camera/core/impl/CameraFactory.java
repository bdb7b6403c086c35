// Stand-in for CameraX's camera factory (CameraX is not served on Maven Central), under the
// obfuscated name n.k the app code uses: its coordinator b holds the camera operating mode a.
package n;

public final class k {
    public static final class Coordinator {
        /** 0 unspecified, 1 single camera, 2 concurrent cameras. */
        public int a;
    }

    public final Coordinator b = new Coordinator();
}
