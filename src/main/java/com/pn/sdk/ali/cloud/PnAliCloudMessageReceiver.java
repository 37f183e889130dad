/*
 * Receives Alibaba push callbacks and posts notifications itself instead of letting the push
 * library show them. onNotification turns a notification's title and summary into a system
 * notification through sendNotification, and showNotificationNow returns false so the library
 * doesn't show a second copy. The remaining callbacks only log. sendNotification builds a one-shot
 * launch PendingIntent and picks a small icon through getIconResource. On Android 8.0 and later it
 * makes sure the "ALI" channel exists, then posts under the static counter nId. The static helpers
 * testNotification and sendNotificationWithImage create a throwaway receiver to reach the same
 * path; the latter first downloads an optional large icon.
 */
package com.pn.sdk.ali.cloud;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.pn.sdk.utils.PnLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PnAliCloudMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    private final String TAG = "PnSDK PnAliCloudMessageReceiver";
    /**
     * Static so the count carries across receiver instances within one process, and it starts
     * again at 0 when the process restarts. Each post uses the current value as both the
     * notification ID and the PendingIntent request code, so new notifications stack rather than
     * replace one another.
     */
    private static int nId = 0;
    /*
     *   推送通知的回调方法
     *   @param title 标题
     *   @param summary 内容
     *   @param extraMap key-value形式的扩展属性
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        PnLog.d(TAG, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // extraMap is dropped: only the title and summary reach the posted notification, with no
        // large icon.
        sendNotification(context, title, summary, null);
    }

    @Override
    public boolean showNotificationNow(Context context, Map<String, String> extraMap) {
        PnLog.d(TAG,"showNotificationNow, map: " + extraMap);
        // onNotification 中自行发送通知，返回false拦截推送库自己的通知，避免重复显示
        return false;
    }

    /**
     * 消息到达的回调
     * @param context
     * @param cPushMessage
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        PnLog.d(TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 通知打开回调
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        PnLog.d(TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    /**
     * 通知点击回调(只有点击行为回调，无需执行任何动作的回调)
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        PnLog.d(TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        PnLog.e(TAG, "onNotificationRemoved");
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        PnLog.e(TAG, "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }


    /**
     * 发送通知到通知栏
     */
    private void sendNotification(Context context, String title, String summary, Bitmap largeIcon) {
        // Any exception is logged and swallowed here, so a failed post never propagates back into
        // the push library.
        try {
            // 获取包管理器需要在try块内获取，确保异常时能被捕获
            PackageManager packageManager = context.getPackageManager();

            // 创建启动主Activity的Intent
            Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // getLaunchIntentForPackage returns null when the package has no launcher activity, so
            // the flag is added only when an intent exists. CLEAR_TOP removes any activities
            // stacked above an existing instance of the launch activity.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // 创建PendingIntent，使用适配Android 12的Flag
            int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

            // 每条通知用自己的请求码，一次性的PendingIntent才不会被共用
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    nId,
                    launchIntent,
                    flags
            );

            // 获取通知图标，优先级：notify_icon -> meta-data配置图标 -> 应用图标 -> 系统默认图标
            int smallIcon = getIconResource(context, packageManager, launchIntent);

            // 获取默认通知声音
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // 创建通知构建器
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ALI")
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            // 设置大图标
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Android 8.0+ 需要创建通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created before notify, so it exists when the notification is
                // posted. Creating an existing ID again does not add a second channel;
                // AliCloudHelper creates one under the same ID with a different name and
                // importance.
                NotificationChannel channel = new NotificationChannel(
                        "ALI",
                        "PnSDK Notification Channel",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                channel.setDescription("PnSDK推送通知渠道");
                notificationManager.createNotificationChannel(channel);
            }

            // Example: the first post uses ID 0 and leaves nId at 1, and the next post uses 1. The
            // increment comes after notify, so an exception before it leaves the counter
            // unchanged.
            notificationManager.notify(nId, builder.build());
            nId++;

            // nId has already moved on, so nId - 1 is the ID just posted.
            PnLog.d(TAG, "Notification sent successfully, id: " + (nId - 1));
        } catch (Exception e) {
            PnLog.e(TAG, "Failed to send notification: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取通知图标资源
     * @param context 上下文
     * @param packageManager 包管理器
     * @param launchIntent 启动Intent
     * @return 图标资源ID
     */
    private int getIconResource(Context context, PackageManager packageManager, Intent launchIntent) {
        // 首先尝试使用项目中的 notify_icon 资源
        try {
            // Lookup order: a mipmap named notify_icon, then the Alibaba push meta-data icon, then
            // the launch activity's icon, and a platform icon only when all three fail.
            // getIdentifier returns 0 when there is no such resource.
            int notifyIconResId = context.getResources().getIdentifier("notify_icon", "mipmap", context.getPackageName());
            if (notifyIconResId != 0) {
                PnLog.d(TAG, "使用notify_icon作为通知图标");
                return notifyIconResId;
            }
        } catch (Exception e) {
            PnLog.e(TAG, "获取notify_icon失败: " + e.getMessage());
        }

        // 尝试从 AndroidManifest meta-data 读取通知图标
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            if (appInfo != null && appInfo.metaData != null) {
                // The default of -1 tells a missing key apart from a real resource ID.
                int aliIconResId = appInfo.metaData.getInt("com.alibaba.sdk.android.push.default_notification_icon", -1);
                if (aliIconResId != -1) {
                    PnLog.d(TAG, "从AndroidManifest meta-data获取通知图标");
                    return aliIconResId;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            PnLog.e(TAG, "PackageManager.NameNotFoundException: " + e.getMessage());
        }

        // 尝试直接使用应用图标资源
        if (launchIntent != null) {
            // ResolveInfo.getIconResource returns the activity's icon, falling back to the
            // application's, and returns 0 when neither is set.
            ResolveInfo resolveInfo = packageManager.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                int iconResId = resolveInfo.getIconResource();
                if (iconResId != 0) {
                    PnLog.d(TAG, "使用应用图标作为通知图标");
                    return iconResId;
                }
            }
        }

        // 最后才使用系统默认图标
        PnLog.d(TAG, "使用系统默认图标");
        return android.R.drawable.ic_dialog_info;
    }

    /**
     * 从URL获取图片并转换为Bitmap
     * @param imageUrl 图片URL
     * @return 图片Bitmap，如果获取失败则返回null
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        // Blocking network call with 10-second connect and read timeouts. Any failure, including a
        // malformed or null URL or an exception thrown for running on the main thread, ends in a
        // null return. A stream that BitmapFactory cannot decode also yields null.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10000); // 10秒超时
            connection.setReadTimeout(10000);    // 10秒读取超时
            connection.connect();
            
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            
            // 关闭流
            input.close();
            connection.disconnect();
            
            return bitmap;
        } catch (Exception e) {
            PnLog.e(TAG, "Failed to get bitmap from URL: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 测试通知发送功能
     * @param context 上下文
     * @param title 测试通知标题
     * @param summary 测试通知内容
     */
    public static void testNotification(Context context, String title, String summary) {
        // A receiver instance is created only to reach the private sendNotification. The test
        // notification shares the nId counter with pushed ones and has no large icon.
        if (context == null) {
            PnLog.e("PnAliCloudMessageReceiver", "Context is null, cannot send notification");
            return;
        }

        PnAliCloudMessageReceiver receiver = new PnAliCloudMessageReceiver();
        receiver.sendNotification(context, title, summary, null);
    }

    /**
     * 测试带图片的通知发送功能
     * @param context 上下文
     * @param title 测试通知标题
     * @param summary 测试通知内容
     * @param imageUrl 图片URL
     */
    public static void sendNotificationWithImage(Context context, String title, String summary, String imageUrl) {
        // The download runs on the calling thread before the post. If it fails, the bitmap is null
        // and the notification is posted without a large icon.
        if (context == null) {
            PnLog.e("PnAliCloudMessageReceiver", "Context is null, cannot send notification");
            return;
        }

        PnAliCloudMessageReceiver receiver = new PnAliCloudMessageReceiver();
        
        // 从URL获取Bitmap
        Bitmap bitmap = receiver.getBitmapfromUrl(imageUrl);
        
        // 发送带图片的通知
        receiver.sendNotification(context, title, summary, bitmap);
    }
}
