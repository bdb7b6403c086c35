// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 0).
package tasks;

public interface Closeable {
    void close();
}
