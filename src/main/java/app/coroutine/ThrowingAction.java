package app.coroutine;

import kotlin.coroutines.Continuation;

/**
 * Fails with the stored error on every call, checked exceptions included.
 */
public final class ThrowingAction implements SuspendAction {
    public final Throwable error;

    public ThrowingAction(Throwable th) {
        this.error = th;
    }

    @Override
    public final Object runStep(Object result, Continuation continuation) {
        Throwable t = this.error;
        // sneakyThrow never returns; the outer throw only ends the method without a return.
        throw sneakyThrow(t);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
