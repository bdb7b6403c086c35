// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 6).
package K0;

public class StartTask {
    public Thread task;
}
