// Stand-in for CameraX's UseCase base class (CameraX is not served on Maven Central), under the
// obfuscated name u.g0_2 the app code uses.
package u;

public abstract class g0_2 {
}
