// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 24).
package v;

public interface Stoppable {
    void stop();
}
