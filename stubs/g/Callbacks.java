// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 9).
package g;

public interface Callbacks {
}
