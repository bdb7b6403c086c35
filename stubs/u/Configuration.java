// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 21).
package u;

public interface Configuration {
}
