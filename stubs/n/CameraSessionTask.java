// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 16).
package n;

public class CameraSessionTask {
    public boolean cancelled;
    public Holder holder;

    public abstract static class Holder {
        public CameraSession session;

        public abstract boolean hasPending();
    }
}
