// Stand-in for CameraX's UseCase base class (CameraX is not served on Maven Central).
package androidx.camera.core;

public abstract class UseCase {
}
