/*
 * Runs one deferred action on a SurfaceSession: tag 0 releases it, and any other tag cancels its
 * future, interrupting it if running.
 */
package tasks;

public final class ActionRunnable implements Runnable {

    public final int tag;
    public final u.SurfaceSession target;

    public ActionRunnable(u.SurfaceSession target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 0:
                target.release();
                break;
            default:
                target.future.cancel(true);
                break;
        }
    }
}
