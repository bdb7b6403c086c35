// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 3).
package F;

public class PlaybackTask {
    public boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
