// Stand-in for a library internal that this part of the program only names (DelegatingContinuation).
package app.coroutine;

import app.channel.Sink;
import kotlin.coroutines.Continuation;

public interface Delegate {
    Object collectInto(Sink sink, Continuation continuation);
}
