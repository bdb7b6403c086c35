package provider;

import android.content.Context;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/** Hands out the camera provider's future: one provider per application context. */
public final class CameraProviderHolder {
    private static Context app;
    private static ListenableFuture<ProcessCameraProvider> future;

    public static synchronized ListenableFuture<ProcessCameraProvider> obtain(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference; a different application context gets a new provider and future.
        if (appContext != app) {
            app = appContext;
            // The future is already complete when handed out.
            future = Futures.immediateFuture(new ProcessCameraProvider(appContext));
        }
        return future;
    }
}
