package M0;

import channel.MethodResult;

/**
 * Answers a method result with a value; posted to the UI thread.
 */
public final class b_2 implements Runnable {
    public final MethodResult result;
    public final boolean value;

    public b_2(MethodResult result, boolean value, int kind) {
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        result.success(value);
    }
}
