package app.compat;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationHolder {
    public final NotificationManager notificationManager;

    static {
        new HashSet<>();
    }

    public NotificationHolder(Context context) {
        // Looks up NotificationManager by its service name; the lookup may return null.
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }
}
