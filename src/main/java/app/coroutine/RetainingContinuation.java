/*
 * Saves a flow Sink across suspensions of a NetworkUtils step and re-enters invokeStep with itself
 * when resumed.
 */
package app.coroutine;

import app.flow.Sink;
import app.util.NetworkUtils;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetainingContinuation extends ContinuationImpl {
    public final NetworkUtils networkUtils;
    public Sink sink;
    public Object value;
    public int label;

    public RetainingContinuation(NetworkUtils networkUtils, Continuation continuation) {
        super(continuation);
        this.networkUtils = networkUtils;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit in label marks a resumed call.
        this.label |= Integer.MIN_VALUE;
        return this.networkUtils.invokeStep(null, this);
    }
}
