// Stand-in for Aliyun push's MessageReceiver (the base of the app's push receiver): the Aliyun push SDK is not served by any registry here and needs Aliyun's push cloud.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver, registered in its manifest for ACTION_NOTIFICATION_OPENED, gets the tap on
 * a push notification here.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), intent.getStringExtra("extraMap"));
        }
    }

    /** A push notification was tapped; extraMap is the push's extra parameters as JSON text. */
    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
}
