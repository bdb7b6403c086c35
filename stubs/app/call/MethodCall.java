// Stand-in for a library internal that this part of the program only names (ActionContinuation, CollectContinuation, StateContinuation).
package app.call;

import app.coroutine.SuspendingStep;

public interface MethodCall extends SuspendingStep {
}
