// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 4).
package F;

public class PlaybackRunnable {
    public tasks.RequestMap requests;
}
