/*
 * Holds a flag, recipient, resolver and action across a suspension of Request.emitAll; resuming
 * stores the result, sets the label's sign bit and calls emitAll again with itself.
 */
package app.coroutine;

import app.channel.Recipient;
import app.channel.Resolver;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public boolean flag;
    public Object value;
    public Recipient recipient;
    public Resolver resolver;
    public SuspendAction action;
    public int label;

    public ResultContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return Request.emitAll(null, null, false, this);
    }
}
