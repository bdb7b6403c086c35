// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 18).
package n;

public interface Listener {
    void onEvent(Object source);
}
