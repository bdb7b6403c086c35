// Stand-in for a library internal that this part of the program only names (SurfaceCleanupConsumer).
package X;

public interface Consumer {
    void accept(Object value);
}
