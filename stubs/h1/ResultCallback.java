// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 5).
package h1;

public interface ResultCallback {
    void notifyResult();
}
