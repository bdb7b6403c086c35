// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 20).
package t;

public class TaskHolder {
    public M.Cancelable task;
}
