/*
 * Keeps a Stepper and the last result for a MethodCall step that suspended; on resume it records
 * the result and calls invokeStep again with itself.
 */
package app.coroutine;

import app.call.MethodCall;
import app.step.Stepper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
    public final MethodCall methodCall;
    public Stepper stepper;
    public Object value;
    public int label;

    public CollectContinuation(MethodCall methodCall, Continuation continuation) {
        super(continuation);
        this.methodCall = methodCall;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Flags the label as resumed by setting its sign bit.
        this.label |= Integer.MIN_VALUE;
        return this.methodCall.invokeStep(null, this);
    }
}
