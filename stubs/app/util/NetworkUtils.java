// Stand-in for a library internal that this part of the program only names (RetainingContinuation).
package app.util;

import app.coroutine.SuspendingStep;

public interface NetworkUtils extends SuspendingStep {
}
