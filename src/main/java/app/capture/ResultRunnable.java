package app.capture;

import channel.MethodResult;

/**
 * Answers a method result with a value; posted to the UI thread.
 */
public final class ResultRunnable implements Runnable {
    public final MethodResult result;
    /**
     * The only answer this runnable can give; it is fixed at construction.
     */
    public final boolean value;

    public ResultRunnable(MethodResult result, boolean value) {
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        result.success(value);
    }
}
