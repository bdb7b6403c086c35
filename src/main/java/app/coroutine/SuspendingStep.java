/*
 * Step entry point that takes a SuspendAction and the continuation to run it under.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface SuspendingStep {
    Object invokeStep(SuspendAction suspendAction, Continuation continuation);
}
