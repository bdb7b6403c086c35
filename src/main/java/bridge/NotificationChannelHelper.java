package bridge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the broadcast service in the foreground once the channel its notification names exists.
 */
public final class NotificationChannelHelper {
    public static void startForegroundService(Context context, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists does not add a second one, so this can run before
        // every start.
        manager.createNotificationChannel(
                new NotificationChannel("ifastek_tv_live", "Live broadcast", NotificationManager.IMPORTANCE_LOW));
        context.startForegroundService(intent);
    }
}
