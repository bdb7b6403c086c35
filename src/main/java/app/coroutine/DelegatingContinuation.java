/*
 * Carries a Sink and the resumed result for Delegate.collectInto, which it re-enters with itself
 * when resumed.
 */
package app.coroutine;

import app.channel.Sink;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegatingContinuation extends ContinuationImpl {
    public final Delegate delegate;
    public Sink sink;
    public Object value;
    public int label;

    public DelegatingContinuation(Delegate delegate, ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Setting the sign bit tags the label as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.delegate.collectInto(null, this);
    }
}
