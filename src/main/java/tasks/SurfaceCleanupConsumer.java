/*
 * Serves as a consumer whose argument is ignored; it first detaches the pending objects under
 * session.lock, so code taking that lock no longer sees them, and only then releases them.
 */
package tasks;

/**
 * Clears the session's pending surface and texture, releases both and
 * lets the owning MediaSession drop one surface.
 */
public final class SurfaceCleanupConsumer implements X.Consumer {
    public final MediaSession owner;
    public final u.SurfaceSession session;
    public final android.graphics.SurfaceTexture texture;
    public final android.view.Surface surface;

    public SurfaceCleanupConsumer(MediaSession owner,
                                  u.SurfaceSession session,
                                  android.graphics.SurfaceTexture texture,
                                  android.view.Surface surface) {
        this.owner = owner;
        this.session = session;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public final void accept(Object obj) {
        synchronized (session.lock) {
            session.pendingSurface = null;
            session.pendingTexture = null;
        }

        // The frame listener is removed before release so no callback reaches a released texture.
        texture.setOnFrameAvailableListener(null);
        texture.release();

        surface.release();

        // The count drops before owner.release(), so that call runs with this surface already
        // gone.
        owner.surfaceCount--;
        owner.release();
    }
}
