/*
 * Checks whether this app may post notifications, opens the system page where the user can allow
 * them, and creates the two notification channels, ordinary and private, that notifications posted
 * on Android 8.0 and later need.
 */
package cn.gallavia.requestpermission;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification permission and channels.
 */
public class NotificationsUtils {

    /** Channel of ordinary notifications. */
    public static final String CHANNEL_ID = "gallavia_default";
    /** Channel of private notifications (content hidden on the lock screen). */
    public static final String SECRET_CHANNEL_ID = "gallavia_secret";

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the system's notification settings of this app. */
    public static void openPush(Context context) {
        Intent intent = new Intent();
        // Android 8.0 and later have a notification page per app; earlier versions open the app's
        // details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context such as the application needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void createNotificationChannel(Context context) {
        // The ordinary channel is named after the app's label as shown in the launcher.
        createChannel(context, CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                NotificationManager.IMPORTANCE_DEFAULT, false);
    }

    public static void createSecretNotificationChannel(Context context) {
        createChannel(context, SECRET_CHANNEL_ID, "private", NotificationManager.IMPORTANCE_DEFAULT, true);
    }

    private static void createChannel(Context context, String id, String name, int importance, boolean secret) {
        // Channels exist only from Android 8.0, so earlier versions need nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        if (secret) {
            // VISIBILITY_SECRET keeps this channel's notifications off the lock screen.
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_SECRET);
        }
        // Creating a channel whose id already exists does not make a second channel.
        nm.createNotificationChannel(channel);
    }
}
