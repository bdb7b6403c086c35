// Stand-in for a library internal that this part of the program only names (DelegatingContinuation).
package app.channel;

public interface Sink {
}
