// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 25).
package n;

public class CameraStateTask {
    public CameraSession session;
}
