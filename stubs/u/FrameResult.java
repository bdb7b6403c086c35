// Stand-in for a library internal that this part of the program only names (SurfaceCleanupConsumer).
package u;

public interface FrameResult {
}
