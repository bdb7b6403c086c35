// Stand-in for a library internal that this part of the program only names (CollectContinuation, ReceiverContinuation).
package app.step;

import app.coroutine.SuspendAction;

public interface Stepper extends SuspendAction {
}
