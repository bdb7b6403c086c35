// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 23).
package I;

public class Wrapper {
    public Object resource;
}
