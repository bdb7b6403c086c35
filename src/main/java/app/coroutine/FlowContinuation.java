/*
 * Keeps the action, atomic holder, pending entry, state and current item for a Launcher step
 * between suspensions; resuming calls invokeStep with itself.
 */
package app.coroutine;

import app.support.Pending;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {
    public SuspendAction action;
    public AtomicHolder holder;
    public Pending pending;
    public Object state;
    public final Launcher launcher;
    public Object item;
    public Object value;
    public int label;

    public FlowContinuation(Launcher launcher, Continuation continuation) {
        super(continuation);
        this.launcher = launcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        this.launcher.invokeStep(null, this);
        // The step's own return value is ignored and COROUTINE_SUSPENDED is always reported, so
        // the caller waits for a later resume instead of taking a result from here.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
