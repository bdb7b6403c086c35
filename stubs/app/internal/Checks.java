// Stand-in for a library internal that this part of the program only names (CodecOrdering).
package app.internal;

import java.util.Objects;

public final class Checks {
    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }
}
