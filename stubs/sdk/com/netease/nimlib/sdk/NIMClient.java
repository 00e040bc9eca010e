// Stand-in for the NetEase IM SDK class NIMClient (entry to the IM services): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk;

public class NIMClient {

    /** whether new messages may alert in the status bar */
    static boolean notificationOn = true;

    static StatusBarNotificationConfig statusBarNotificationConfig;

    /** AuthService, UserService, FriendService, TeamService, MsgService or SystemMessageService */
    public static <T> T getService(Class<T> clazz) {
        return NimCloud.service(clazz);
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarNotificationConfig = config;
    }
}
