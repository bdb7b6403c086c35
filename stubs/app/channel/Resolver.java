// Stand-in for a library internal that this part of the program only names (ResultContinuation).
package app.channel;

public interface Resolver {
}
