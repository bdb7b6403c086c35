/*
 * Holds one AtomicReference, initially null, for a value shared across threads.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicHolder {
    public final AtomicReference holder = new AtomicReference(null);
}
