// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 20 and unknown tags).
package M;

public interface Cancelable {
    void cancel(Throwable cause);
}
