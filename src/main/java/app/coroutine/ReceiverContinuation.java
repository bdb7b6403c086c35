/*
 * Resumption record for a Stepper step that saves a receiver and flag bits; on resume it stores
 * the result, marks the label with its sign bit and re-enters runStep.
 */
package app.coroutine;

import app.step.Stepper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiverContinuation extends ContinuationImpl {
    public Object receiver;
    public final Stepper stepper;
    public int stateBits;
    public Object value;
    public int label;

    public ReceiverContinuation(Stepper stepper, Continuation continuation) {
        super(continuation);
        this.stepper = stepper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.label |= Integer.MIN_VALUE;
        return this.stepper.runStep(null, this);
    }
}
