/*
 * Builds the notifications that let a service run in the foreground. startForeground makes a
 * channel named after the notification id and promotes the service, but only on API 26 and up;
 * below that it does nothing. showKeepAliveNotification cancels any notification with id 10,
 * builds an ongoing, non-clearable keep-alive notification on the channel held in channelId, and
 * promotes the service under that same id 10. Failures while building or posting it are logged,
 * not thrown.
 */
package app.ui.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.app.client.R;
import com.brasaNex.platform.tools.AppLogs;

import app.core.base.AppContext;

/**
 * 通知
 */
public class ForegroundNotifier {

    /**
     * 开启一个前台Service
     */
    public static void startForeground(int notificationId, Service service) {
        // The notification id doubles as the channel id, so each distinct id gets its own channel.
        String CHANNEL_ID = String.valueOf(notificationId);
        //Android 8.0以上需要添加channelID
        if (Build.VERSION.SDK_INT >= 26) {
            //创建Notification
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, AppContext.appName + " Server",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            // Carries only the app icon; no title or text is set.
            Notification notification = new Notification.Builder(service, CHANNEL_ID)
                    .setSmallIcon(service.getApplicationInfo().icon).build();
            service.startForeground(notificationId, notification);
        }
    }

    /**
     * Uses the context from AppContext, so it can be called without a service at hand.
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Mutable and public; the keep-alive channel is created under whatever value this holds when
     * showKeepAliveNotification runs.
     */
    public static String channelId = "101";

    public static void showKeepAliveNotification(Service service){
        // Clears an earlier notification with id 10 before the foreground one is posted under the
        // same id.
        getNotificationManager().cancel(10);

        PendingIntent contentIntent;
        Intent intent = new Intent();
        try {

            // FLAG_UPDATE_CURRENT reuses a pending intent with request code 2 and replaces its
            // extras; from Android 12 on a pending intent must say whether it is mutable.
            contentIntent = PendingIntent.getActivity(service, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager manager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        AppContext.appName + "_Server", NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.GREEN);
                channel.setBypassDnd(true);
                channel.canBypassDnd();//可否绕过，请勿打扰模式
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);//锁屏显示通知

                manager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(service, channelId);
            } else {
                // Before Android 8.0 there are no channels, so the builder takes no channel id.
                builder = new NotificationCompat.Builder(service);
            }
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setContentTitle("Running...")
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.logo);
            builder.setContentText("Keep app alive to receive new messages...");
            Notification notification = builder.build();
            // The ongoing and no-clear flags keep the user from swiping the notification away
            // while the service runs.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;//不允许用户清除
            service.startForeground(10, notification);
        } catch (Exception e) {
            // Any failure, such as a refused startForeground, ends here and is not rethrown.
            AppLogs.logException(e);
        }
    }
}
