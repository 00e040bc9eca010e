/*
 * Reads the message-alert toggle, and reads and writes the status-bar notification config, all in
 * the private "user_preferences" file. The config is stored under its own key as a Gson JSON
 * string.
 */
package com.garnedor.mep.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnedor.mep.MyApplication;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 用户的消息提醒设置：是否开启消息提醒，以及状态栏通知配置（以 JSON 保存）
 */
public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    /**
     * 消息提醒开关，没有设置过时为开
     */
    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    /**
     * @return 保存过的状态栏通知配置，没有保存过时为 null
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        // A null default marks a key that was never written, and that is why this method returns
        // null for a first-time user.
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Gson turns a null config into the text "null", and getStatusConfig later parses that
        // text back to null.
        editor.putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, new Gson().toJson(config));
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences() {
        return MyApplication.getContextObject().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }
}
