// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 26).
package n;

public class CameraCloseTask {
    public CameraSession session;
}
