package tasks;

import androidx.camera.lifecycle.ProcessCameraProvider;

import app.capture.CameraBinder;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import kotlin.jvm.functions.Function1;

/**
 * Runs once the provider future is complete: the binder takes the provider and binds its camera.
 * The callback gets null when bound, or the failure's message.
 */
public final class BindTask implements Runnable {
    public final CameraBinder binder;
    public final ListenableFuture future;
    public final Function1 callback;

    public BindTask(CameraBinder binder, ListenableFuture future, Function1 callback) {
        this.binder = binder;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String error = null;
        try {
            // The task runs once the future is complete, so get() returns without waiting.
            binder.cameraProvider = (ProcessCameraProvider) future.get();
            binder.bindCamera();
        } catch (Exception e) {
            // An ExecutionException is unwrapped so the message is the provider's own failure.
            Throwable cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
            // A failure without a message still answers an error, never null (success).
            error = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        }
        // Called exactly once, after success or after any failure of get() or bindCamera().
        callback.invoke(error);
    }
}
