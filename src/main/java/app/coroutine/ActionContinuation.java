/*
 * Resumption state for a suspending MethodCall step, keeping its pending action, payload and flag
 * bits between suspensions; resuming re-enters invokeStep with this continuation.
 */
package app.coroutine;

import app.call.MethodCall;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class ActionContinuation extends ContinuationImpl {
    public SuspendAction action;
    public Serializable payload;
    public Object value;
    public int label;
    public int stateBits;
    public final MethodCall methodCall;

    public ActionContinuation(MethodCall methodCall, Continuation continuation) {
        super(continuation);
        this.methodCall = methodCall;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit marks this as a resumed call, so the step can tell it apart from a fresh
        // one.
        this.label |= Integer.MIN_VALUE;
        return this.methodCall.invokeStep(null, this);
    }
}
