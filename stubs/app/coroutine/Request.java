// Stand-in for a library internal that this part of the program only names (EmitContinuation, ResultContinuation, ThrowingContinuation).
package app.coroutine;

import app.channel.Recipient;
import app.channel.Resolver;
import kotlin.coroutines.Continuation;

public final class Request {
    public static Object first(Object flow, Continuation continuation) {
        throw new UnsupportedOperationException();
    }

    public static Object emitAll(Recipient recipient, Resolver resolver, boolean consume, Continuation continuation) {
        throw new UnsupportedOperationException();
    }

    public static Object collectCatching(Object flow, Object collector, Object action, Continuation continuation) {
        throw new UnsupportedOperationException();
    }
}
