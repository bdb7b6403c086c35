// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 23).
package h1;

public interface Resource {
}
