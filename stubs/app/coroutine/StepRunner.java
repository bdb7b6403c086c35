// Stand-in for a library internal that this part of the program only names (SourceContinuation).
package app.coroutine;

public interface StepRunner extends SuspendAction {
}
