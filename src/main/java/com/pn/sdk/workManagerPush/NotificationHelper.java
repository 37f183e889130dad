/*
 * Posts a local notification that opens the app's launch activity when tapped. sendNotification
 * resolves the launch intent, gets an icon through getIconResource, builds the notification with
 * the default notification sound, makes sure the channel exists and then posts it under a fresh
 * id. A missing launch intent, icon or notification service cancels the post with only a log line.
 * The only state shared between calls is the static id counter, which starts at 1000 each time the
 * class is loaded.
 */
package com.pn.sdk.workManagerPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class NotificationHelper {

    private static final String TAG = "PnSDK NotificationHelper";
    private static final String CHANNEL_ID = "pnPush";
    private static final String CHANNEL_NAME = "Notification";

    private static final int INITIAL_NOTIFICATION_ID = 1000;


    /**
     * Incremented after each post so every notification gets its own id and does not replace an
     * earlier one; for example, the first three posts use 1000, 1001 and 1002.
     */
    private static int nextNotificationId = INITIAL_NOTIFICATION_ID;

    /**
     * 发送通知
     *
     * @param title   标题
     * @param content 内容
     * @param bitmap  大图标
     */
    public static synchronized void sendNotification(String title, String content, Bitmap bitmap) {
        PnLog.d(TAG, "发送通知。标题: " + title + " 内容: " + content);

        // Uses the application-wide context held by PnApplication, so posting works without an
        // Activity, for example from a background worker.
        Context context = PnApplication.mPnApplication;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent intentMainLaunch = packageManager.getLaunchIntentForPackage(packageName);
        if (intentMainLaunch == null) {
            PnLog.e(TAG, "未找到应用启动页面，取消发送本地通知");
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing launch activity in its task
        // instead of stacking a new one on top. FLAG_IMMUTABLE is required for PendingIntents on
        // Android 12 and higher.
        intentMainLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentMainLaunch,
                PendingIntent.FLAG_IMMUTABLE);

        int iconInt = getIconResource(packageManager, intentMainLaunch, packageName);

        // A notification cannot be shown without a valid small icon, so a zero or negative
        // resource id aborts the send.
        if (iconInt <= 0) {
            PnLog.e(TAG, "未找到有效的通知图标，取消发送本地通知");
            return;
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager
                .TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                CHANNEL_ID)
                .setSmallIcon(iconInt)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(soundUri) //This sets the sound to play
                .setContentIntent(contentIntent);

        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            PnLog.e(TAG, "无法获取通知服务，取消发送本地通知");
            return;
        }

        // Called on every send. Re-creating a channel with the same id does not reset the user's
        // settings for it, and the channel must exist before notify on Android 8.0 and higher.
        createNotificationChannel(notificationManager);

        notificationManager.notify(nextNotificationId, notificationBuilder.build());
        nextNotificationId++;
    }

    /**
     * 创建通知渠道
     */
    private static void createNotificationChannel(NotificationManager notificationManager) {
        // Notification channels exist only from API 26; older versions skip this step entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 获取通知图标资源，优先读取manifest中的com.google.firebase.messaging.default_notification_icon，
     * 否则使用启动页面的图标
     *
     * @param packageManager   应用包管理器
     * @param intentMainLaunch 启动应用的intent
     * @param packageName      应用包名
     * @return 资源ID
     */
    private static int getIconResource(PackageManager packageManager, Intent intentMainLaunch,
                                       String packageName) {
        // -1 marks "not found". It is also the default for the meta-data lookup, so a missing key
        // falls through to the launch-activity icon below.
        int iconResId = -1;
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                iconResId =
                        applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon",
                                -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to the launch activity's icon. If nothing resolves, the id stays -1, and a 0
        // or -1 result makes sendNotification cancel the post.
        if (iconResId <= 0) {
            PnLog.d(TAG, "获得icon失败");
            ResolveInfo resolveInfo = packageManager.resolveActivity(intentMainLaunch,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                iconResId = resolveInfo.getIconResource();
            }
            PnLog.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconResId;
    }
}
