/*
 * Shows a tap-to-open update notification and the dialogs that ask the user to allow
 * notifications. The request dialog is shown only until the "has_notify_tips" preference is set.
 * Its callback sets that flag after any button press, and for button 101 it schedules the retry
 * dialog three seconds later. The retry dialog does not check the flag and writes it only for
 * button 101. The fans-group dialog neither reads nor writes the flag. Every dialog returns early
 * when the activity is null or finishing.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.requestpermission.NotificationsUtils;
import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.widget.MMAlert;

public class NotificationUtils {

    /**
     * Both IDs are 10001, so cancelNotifcation also removes the notification posted by
     * displayUpdateNotifcation.
     */
    private static final int UP_MIC_NOTIFY_ID = 10001;
    private static final int UPDATE_NOTIFY_ID = 10001;

    /**
     * @Description: 取消推送
     */
    public static void cancelNotifcation(Activity context) {
        // The system service is cast to NotificationManager; cancelling an ID with nothing posted
        // has no effect.
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Activity.NOTIFICATION_SERVICE);
        nm.cancel(UP_MIC_NOTIFY_ID);
    }

    /**
     * 显示更新通知
     *
     * @param context 上下文
     * @param dec 描述
     */
    public static void displayUpdateNotifcation(Context context, String dec) {
        Notification.Builder builder = new Notification.Builder(context);
        // On API 26 and above a notification needs a channel, so the channel is created before its
        // ID is set on the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationsUtils.createNotificationChannel(context);
            builder.setChannelId(NotificationsUtils.CHANNEL_ID);
        }
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle("动态提醒：");
        builder.setContentText(dec);
        builder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent(context, MainHostActivity.class);
        PendingIntent pendingIntent = null;
        // API 31 and above requires a mutability flag on PendingIntent. FLAG_CANCEL_CURRENT drops
        // any earlier PendingIntent with the same request code 0 and intent before making this
        // one.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        builder.setContentIntent(pendingIntent);

        Notification notification;

        notification = builder.getNotification();
        // FLAG_AUTO_CANCEL clears the notification when the user taps it, which opens
        // MainHostActivity through the content intent.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // The light is set to blue with a one-second on time; ledOffMS is not set here.
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 1000;

        NotificationManager manager = (NotificationManager)
                context.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Posting again with the same ID replaces the previous update notification instead of
        // adding another.
        manager.notify(UPDATE_NOTIFY_ID, notification);
    }

    /**
     * 显示申请通知权限弹窗
     *
     * @param activity Activity
     */
    public static void showNotificationDialog(Activity activity) {
        // Once "has_notify_tips" is true, this dialog is never shown again.
        if (SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(),
                "has_notify_tips")) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MMAlert.showMyAlertDialog(activity, activity.getString(R.string.notify_request_title),
                activity.getString(R.string.notify_request_content), R.string.allow, R.string.not_allow,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            // Button 101 schedules the retry dialog, button 102 calls
                            // NotificationsUtils.openPush, and other IDs do nothing before the
                            // flag is written.
                            case 101:
                                // 3秒后弹出重试提示
                                new Handler().postDelayed(() ->
                                        NotificationUtils.showNotificationRetryDialog(activity), 3000L);
                                break;

                            case 102:
                                NotificationsUtils.openPush(activity);
                                break;

                            default:
                                break;
                        }
                        // The flag is written for every button, so this request dialog appears at
                        // most once.
                        SharedPreferencesUtil.setSimpleBoolean(KShareApplication.getInstance(),
                                "has_notify_tips", true);
                    }
                }, false, true);
    }

    /**
     * 通知重试弹框
     *
     * @param activity Activity
     */
    public static void showNotificationRetryDialog(Activity activity) {
        // The flag is not checked here, so this dialog shows whenever it is called with a live
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MMAlert.showMyAlertDialog(activity, activity.getString(R.string.title),
                activity.getString(R.string.notify_request_content_retry), R.string.setting, R.string.do_not_tips,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 102:
                                NotificationsUtils.openPush(activity);
                                break;

                            // Only button 101 marks the tips as shown; button 102 just calls
                            // openPush.
                            case 101:
                                SharedPreferencesUtil.setSimpleBoolean(KShareApplication.getInstance(),
                                        "has_notify_tips", true);
                                break;

                            default:
                                break;
                        }
                    }
                }, false, true);
    }

    /**
     * 粉丝团加入成功提醒开启推送提示
     *
     * @param activity Activity
     */
    public static void showNotificationJoinFansGroupSuccess(Activity activity) {
        // This prompt ignores "has_notify_tips" and never sets it, so it can repeat after each
        // successful join.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MMAlert.showMyAlertDialog(activity, activity.getString(R.string.notify_request_title),
                activity.getString(R.string.notify_request_content), R.string.allow, R.string.not_allow,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 102:
                                NotificationsUtils.openPush(activity);
                                break;

                            default:
                                break;
                        }
                    }
                }, false, true);
    }
}
