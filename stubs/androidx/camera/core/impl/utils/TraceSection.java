// Stand-in for CameraX's trace-section name helper (CameraX is not served on Maven Central): it
// gives the name a trace section begins with.
package androidx.camera.core.impl.utils;

public final class TraceSection {
    public static String name(String name) {
        return name;
    }
}
