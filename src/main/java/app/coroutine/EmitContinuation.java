/*
 * Saves a StepAdapter and an ObjectRef holder across a suspension of Request.first; on resume it
 * stores the result and calls Request.first again with itself.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class EmitContinuation extends ContinuationImpl {
    public StepAdapter adapter;
    public Ref.ObjectRef holder;
    public Object value;
    public int label;

    public EmitContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return Request.first(null, this);
    }
}
