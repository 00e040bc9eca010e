/*
 * Process-wide static holder for the logged-in chat account and a lazily built default
 * notification config. Nothing is persisted, so both values reset when the process restarts.
 */
package com.garnedor.mep;

import com.garnedor.mep.activity.TuiSongActivity;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 全局缓存：当前登录的云信账号，以及默认的状态栏通知配置
 */
public class MyCache {

    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        MyCache.account = account;
    }

    /**
     * 用户还没有保存过自己的配置时使用的默认状态栏通知配置：点开通知由 TuiSongActivity 打开对应的聊天
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        // Built on the first call, after which the same instance is returned, so a change made to
        // it is seen by every later caller.
        if (notificationConfig == null) {
            notificationConfig = new StatusBarNotificationConfig();
            notificationConfig.notificationEntrance = TuiSongActivity.class;
        }
        return notificationConfig;
    }
}
