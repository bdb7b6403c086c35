// Stand-in for a library internal that this part of the program only names (DispatchRunnable tags 14, 16, 25 and 26).
package n;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraSession {
    public boolean configOpening;
    public boolean pendingClose;
    public int state;
    public int errorCode;
    public final List<Object> pendingRequests = new ArrayList<>();
    public ErrorHandler errorHandler;

    public static String describeError(int code) {
        return String.valueOf(code);
    }

    public void log(String message, Throwable error) {
        Log.d("CameraSession", message, error);
    }

    public abstract void onClosed();

    public abstract void closeCamera(boolean abort);

    public abstract void reopenCamera(boolean abort);

    public abstract void shutdown();

    public interface ErrorHandler {
        void report();
    }
}
