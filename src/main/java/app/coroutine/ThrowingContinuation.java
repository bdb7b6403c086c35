/*
 * Holds an error across a suspension of Request.collectCatching; on resume it saves the result,
 * flags the label with its sign bit and calls collectCatching again with nulls and itself.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ThrowingContinuation extends ContinuationImpl {
    public Throwable error;
    public Object value;
    public int label;

    public ThrowingContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return Request.collectCatching(null, null, null, this);
    }
}
