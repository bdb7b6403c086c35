package provider;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/** Hands out the camera provider's future: one provider per application context. */
public final class CameraProviderHolder {
    private static Context app;
    private static ListenableFuture<J.e_2> future;

    public static synchronized ListenableFuture<J.e_2> obtain(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != app) {
            app = appContext;
            future = Futures.immediateFuture(new J.e_2(appContext));
        }
        return future;
    }
}
