// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 27).
package M;

import java.util.concurrent.Future;

public interface CancelableFuture<V> extends Future<V> {
}
