/*
 * Callback that takes a value and a continuation, and may return COROUTINE_SUSPENDED instead of a
 * result.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface SuspendAction {
    Object runStep(Object result, Continuation continuation);
}
