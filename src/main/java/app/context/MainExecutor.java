package app.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Context helpers: the main-thread executor and the permission that guards receivers registered
 * as not exported.
 */
public final class MainExecutor {
    public static Executor of(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        // Every task is posted, so it runs later on the main thread even when executed from it.
        return handler::post;
    }

    public static String getReceiverPermission(Context context) {
        // Prefixed with the package name so the permission name is unique to this app.
        return context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
