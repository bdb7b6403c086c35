// Stand-in for a library internal that this part of the program only names (DispatchRunnable tags 14 and 16).
package u;

public final class Preconditions {
    public static void checkArgument(String message, boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }
}
