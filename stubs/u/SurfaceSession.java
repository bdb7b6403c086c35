// Stand-in for a library internal that this part of the program only names (ActionRunnable, SurfaceCleanupConsumer).
package u;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.Future;

public abstract class SurfaceSession {
    public final Object lock = new Object();
    public Surface pendingSurface;
    public SurfaceTexture pendingTexture;
    public Future<?> future;

    public abstract void release();
}
