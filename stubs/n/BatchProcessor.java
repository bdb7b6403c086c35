// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 17).
package n;

import java.util.ArrayList;
import java.util.List;

public abstract class BatchProcessor {
    public final Object lock = new Object();
    public final List<Object> pending = new ArrayList<>();

    public abstract void processBatch(List<Object> batch);
}
