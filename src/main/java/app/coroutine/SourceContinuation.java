/*
 * Keeps an input value for a suspended StepRunner step; resuming records the result, tags the
 * label with its sign bit and calls runStep again.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SourceContinuation extends ContinuationImpl {
    public Object input;
    public final StepRunner stepRunner;
    public Object value;
    public int label;

    public SourceContinuation(StepRunner stepRunner, Continuation continuation) {
        super(continuation);
        this.stepRunner = stepRunner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.label |= Integer.MIN_VALUE;
        return this.stepRunner.runStep(null, this);
    }
}
