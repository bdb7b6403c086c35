// Stand-in for a library internal that this part of the program only names (StepAdapter).
package app.flow;

import app.coroutine.SuspendAction;

public class Suspension extends RuntimeException {
    public Suspension(SuspendAction owner) {
    }
}
