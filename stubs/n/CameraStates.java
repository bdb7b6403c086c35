// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 14).
package n;

public final class CameraStates {
    public static String name(int state) {
        return String.valueOf(state);
    }

    public static int category(int state) {
        return state;
    }
}
