// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 1, SurfaceCleanupConsumer).
package tasks;

public class MediaSession {
    public boolean released;
    public int surfaceCount;

    public void release() {
        released = true;
    }
}
