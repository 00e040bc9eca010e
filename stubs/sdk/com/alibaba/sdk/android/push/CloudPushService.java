// Stand-in for Aliyun push's CloudPushService: the Aliyun push SDK is not served by any registry here and needs Aliyun's push cloud, so binding records the account in this process, and the cloud's push to an account reaches this process when it is bound to that account.
package com.alibaba.sdk.android.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class CloudPushService {

    private static int lastNotificationId = 0;

    private String account;

    /**
     * Binds the push alias to this device: the account is kept, and the callback answers on the
     * main looper, as the real service delivers it.
     */
    public void bindAccount(final String account, final CommonCallback callback) {
        this.account = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(account);
                }
            }
        });
    }

    /**
     * Cloud side (the app's backend): a push notification to the device bound to account. This
     * process is one device; when it is bound to account, the notification shows in its status
     * bar (on the main looper), and a tap on it is broadcast to the app's MessageReceiver.
     */
    public static void pushNoticeToAccount(final String account, final String title, final String summary) {
        final CloudPushService device = PushServiceFactory.getCloudPushService();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!account.equals(device.account)) {
                    return;
                }
                Context context = application();
                Intent opened = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                        .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", "{}");
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel("push", "推送", NotificationManager.IMPORTANCE_DEFAULT));
                }
                int id = ++lastNotificationId;
                manager.notify(id, new NotificationCompat.Builder(context, "push").setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(title).setContentText(summary).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT)).build());
            }
        });
    }

    /** the application of this process, which the real SDK is given at its init */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
