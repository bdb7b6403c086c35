// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 22).
package u;

public interface Releasable {
    void release();
}
