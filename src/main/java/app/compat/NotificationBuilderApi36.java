/*
 * Static forwarders, each making one newer platform call on AccessibilityNodeInfo, ActivityOptions
 * or Notification.Builder, so callers reach each such API through a single place.
 */
package app.compat;

import android.app.ActivityOptions;
import android.app.Notification;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class NotificationBuilderApi36 {
    /**
     * Returns the platform's int checked state rather than a boolean.
     */
    public static int getCheckedState(AccessibilityNodeInfo node) {
        return node.getChecked();
    }

    public static int getExpandedStateCompat(AccessibilityNodeInfo node) {
        return node.getExpandedState();
    }

    public static CharSequence getSupplementalDescriptionCompat(AccessibilityNodeInfo node) {
        return node.getSupplementalDescription();
    }

    public static boolean isFieldRequiredCompat(AccessibilityNodeInfo node) {
        return node.isFieldRequired();
    }

    public static void setAllowPassThroughCompat(ActivityOptions options, boolean allow) {
        options.setAllowPassThroughOnTouchOutside(allow);
    }

    /**
     * Passing null removes any short critical text set earlier.
     */
    public static void clearShortCriticalText(Notification.Builder b) {
        b.setShortCriticalText(null);
    }
}
