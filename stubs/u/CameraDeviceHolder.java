// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 21).
package u;

public abstract class CameraDeviceHolder {
    public final Object lock = new Object();
    public Object pendingOpen;
    public Configuration configuration;

    public abstract void applyConfiguration(Configuration configuration);
}
