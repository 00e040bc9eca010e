// Stand-in for the NetEase IM SDK class StatusBarNotificationConfig (how new messages show in the status bar): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {

    /** activity that a tap on the notification opens; it gets the messages as ArrayList extra "com.netease.nim.EXTRA.NOTIFY_CONTENT" */
    public Class<? extends Activity> notificationEntrance;

    public int notificationSmallIconId;

    public boolean ring = true;

    public boolean vibrate = true;
}
