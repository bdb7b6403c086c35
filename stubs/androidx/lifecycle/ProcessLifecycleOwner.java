// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process is not served on Maven
// Central): only the registry and counters that DispatchRunnable tag 11 reads.
package androidx.lifecycle;

/**
 * This stub has neither get() nor getLifecycle(), though the real class has both.
 */
public class ProcessLifecycleOwner {
    public LifecycleRegistry registry;
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
}
