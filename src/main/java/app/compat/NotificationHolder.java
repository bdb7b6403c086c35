/*
 * Looks up the system NotificationManager once, at construction, and keeps it for later use.
 */
package app.compat;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHolder {
    public final NotificationManager notificationManager;

    public NotificationHolder(Context context) {
        // The lookup may return null.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
