package launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import bridge.NotificationChannelHelper;

import com.quanorix.pro.BroadcastService;

/**
 * Hands a capture consent to the broadcast service. Result code 0 with an empty intent asks the
 * service to reuse the projection it already holds.
 */
public final class ServiceLauncher {
    public static void startCapture(Context context, int resultCode, Intent data, boolean audio) {
        Intent intent = new Intent(context, BroadcastService.class)
                .setAction("com.quanorix.pro.CAPTURE")
                .putExtra("resultCode", resultCode)
                .putExtra("data", data)
                .putExtra("audio", audio);
        // From O the started service must go foreground, so its notification channel is created
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }
}
