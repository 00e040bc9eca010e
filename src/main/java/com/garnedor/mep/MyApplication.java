/*
 * Application subclass that stores the application Context in a static field on startup. It then
 * initializes the chat UI kit and SessionHelper, in that order.
 */
package com.garnedor.mep;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.garnedor.mep.letterView.SessionHelper;
import com.netease.nim.uikit.NimUIKit;

/**
 * 应用入口：保存全局 Context，提供设备标识
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static getters work once onCreate has begun; before that, context
        // is null and getDeviceId_2 cannot resolve a ContentResolver.
        context = getApplicationContext();
        // 云信界面组件与会话入口
        NimUIKit.init(this);
        SessionHelper.init();
    }

    /**
     * 全局 Context
     */
    public static Context getContextObject() {
        return context;
    }

    /**
     * 设备标识（ANDROID_ID），登录、注册时作为 deviceToken 上传
     */
    public static String getDeviceId_2() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string, so callers never receive null.
        return id == null ? "" : id;
    }
}
