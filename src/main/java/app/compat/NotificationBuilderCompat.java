/*
 * Static helpers that each forward to one platform call for notification builders, menu items,
 * view scroll factors, file moves and broadcast receiver registration. Only moveFile and the
 * receiver helpers add logic: moveFile turns an IOException into false, and registerReceiverCompat
 * picks its registration path from the flags.
 */
package app.compat;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.quanorix.pro.BroadcastService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.context.MainExecutor;

public abstract class NotificationBuilderCompat {
    public static Notification.Builder createTvNotificationBuilder(BroadcastService ctx) {
        // The channel id must name a channel already created on the NotificationManager, or
        // notifications from this builder will not show on API 26 and later.
        return new Notification.Builder(ctx, "ifastek_tv_live");
    }

    public static float getHorizontalScrollFactor(ViewConfiguration vc) {
        return vc.getScaledHorizontalScrollFactor();
    }

    public static float getVerticalScrollFactor(ViewConfiguration vc) {
        return vc.getScaledVerticalScrollFactor();
    }

    public static boolean moveFile(File source, File destination) {
        try {
            // REPLACE_EXISTING overwrites an existing destination file; any IOException yields
            // false, while unchecked exceptions still propagate.
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // RECEIVER_NOT_EXPORTED asks for a receiver guarded by a permission instead of registration
        // flags.
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0) {
            // A null scheduler runs onReceive on the main thread, and in this branch the flags
            // themselves are not passed on.
            return context.registerReceiver(receiver, filter, MainExecutor.getReceiverPermission(context), null);
        }
        // All other flag bits are dropped and 0 is passed as the flags.
        return context.registerReceiver(receiver, filter, null, null, 0);
    }

    public static Intent registerReceiverLegacy(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Passes the caller's flags through unchanged, with no permission and the main thread as
        // scheduler.
        return context.registerReceiver(receiver, filter, null, null, flags);
    }

    public static void setAlphabeticShortcutCompat(MenuItem item, char alphaChar, int alphaModifiers) {
        item.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static void setBadgeIconTypeNone(Notification.Builder b) {
        b.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void setContentDescriptionCompat(MenuItem item, CharSequence charSequence) {
        item.setContentDescription(charSequence);
    }

    public static void setGroupAlertBehaviorAll(Notification.Builder b) {
        b.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static void setIconTintListCompat(MenuItem item, ColorStateList colorStateList) {
        item.setIconTintList(colorStateList);
    }

    public static void setIconTintModeCompat(MenuItem item, PorterDuff.Mode mode) {
        item.setIconTintMode(mode);
    }

    /**
     * The modifier overloads take a KeyEvent meta-state mask that must be held together with the
     * shortcut character.
     */
    public static void setNumericShortcutCompat(MenuItem item, char numericChar, int numericModifiers) {
        item.setNumericShortcut(numericChar, numericModifiers);
    }

    public static void clearSettingsText(Notification.Builder b) {
        b.setSettingsText(null);
    }

    public static void clearShortcutId(Notification.Builder b) {
        b.setShortcutId(null);
    }

    public static void clearTimeoutAfter(Notification.Builder b) {
        b.setTimeoutAfter(0L);
    }

    public static void setTooltipTextCompat(MenuItem item, CharSequence charSequence) {
        item.setTooltipText(charSequence);
    }
}
