// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 10).
package R0;

public class NetworkTask {
    public Holder holder;
    public Callback callback;

    public static class Holder {
        public Object service;
    }

    public interface Callback {
        void onCapabilities(String json);
    }
}
