// Stand-in for a library internal that this part of the program only names (FlowContinuation).
package app.support;

public interface Pending {
}
