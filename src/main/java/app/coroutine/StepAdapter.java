/*
 * SuspendAction that acts on its target according to mode. It returns Unit when done, or
 * COROUTINE_SUSPENDED when the engine refresh suspends.
 */
package app.coroutine;

import app.audio.AudioEngine;
import app.audio.Completed;
import app.flow.Suspension;
import app.function.Consumer;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Ref;

/**
 * The mode picks the action: 0 captures a value, 1 refreshes an AudioEngine, and any other mode
 * forwards to a Consumer.
 */
public final class StepAdapter implements SuspendAction {
    public final int mode;
    public final Object target;

    public StepAdapter(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object runStep(Object result, Continuation continuation) {
        switch (this.mode) {
            case 0:
                // Keep the value and stop the collection.
                ((Ref.ObjectRef) this.target).element = result;
                // The value leaves through the exception, which carries this adapter, rather than
                // through a return.
                throw new Suspension(this);
            case 1:
                // The incoming value must be Unit; anything else fails the cast.
                Unit unit = (Unit) result;
                AudioEngine target = (AudioEngine) this.target;
                // A Completed engine is left alone; otherwise refresh runs with true.
                if (!(target.state.current() instanceof Completed)) {
                    Object outcome = AudioEngine.refresh(target, true, continuation);
                    // Returning the marker lets the caller suspend until refresh finishes.
                    if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return outcome;
                    }
                }
                return Unit.INSTANCE;
            default:
                ((Consumer) this.target).accept(result);
                return Unit.INSTANCE;
        }
    }
}
