// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 2).
package A;

public class ViewHolder {
    public tasks.RequestMap requests;
}
