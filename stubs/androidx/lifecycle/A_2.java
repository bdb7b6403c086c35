// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 11).
package androidx.lifecycle;

public class A_2 {
    public LifecycleRegistry R;
    public int M;
    public int N;
    public boolean O;
    public boolean P;
}
