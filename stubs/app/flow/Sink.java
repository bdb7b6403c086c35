// Stand-in for a library internal that this part of the program only names (RetainingContinuation, StateContinuation).
package app.flow;

public interface Sink {
}
