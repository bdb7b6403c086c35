// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 10).
package F0;

import android.net.NetworkCapabilities;

public final class NetworkUtils {
    public static String describe(NetworkCapabilities capabilities) {
        return String.valueOf(capabilities);
    }
}
