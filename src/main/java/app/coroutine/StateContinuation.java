/*
 * Stores the action, flow Sink and flag bits for a MethodCall step across suspensions, and on
 * resume marks the label as resumed and re-enters invokeStep with this continuation.
 */
package app.coroutine;

import app.call.MethodCall;
import app.flow.Sink;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public Object value;
    public int label;
    public int stateBits;
    public SuspendAction action;
    public Sink sink;
    public final MethodCall methodCall;

    public StateContinuation(MethodCall methodCall, Continuation continuation) {
        super(continuation);
        this.methodCall = methodCall;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.methodCall.invokeStep(null, this);
    }
}
