/*
 * SuspendAction that always rethrows the Throwable it was built with, whatever value it receives.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public final class ThrowingAction implements SuspendAction {
    public final Throwable error;

    public ThrowingAction(Throwable error) {
        this.error = error;
    }

    @Override
    public final Object runStep(Object result, Continuation continuation) {
        throw sneakyThrow(this.error);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is, with no
        // ClassCastException.
        throw (T) thrown;
    }
}
