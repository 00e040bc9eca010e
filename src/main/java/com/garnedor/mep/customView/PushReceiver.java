/*
 * Opens the push message list when a push notification is tapped. Two helpers turn millisecond
 * timestamp strings into date text.
 */
package com.garnedor.mep.customView;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.garnedor.mep.activity.TongZhiActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 阿里云推送的接收器：点开推送通知时打开推送消息列表（TongZhiActivity）。
 * 另有推送消息的时间处理：消息时间是毫秒时间戳字符串
 */
public class PushReceiver extends MessageReceiver {

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Intent intent = new Intent(context, TongZhiActivity.class);
        // The receiver's Context is not an Activity, so NEW_TASK is needed to start one from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 时间戳转日期，如"2019-03-08"
     */
    public static String stampToDay(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A non-numeric string throws NumberFormatException, and the date is given in the device's
        // default time zone.
        return simpleDateFormat.format(new Date(Long.parseLong(s)));
    }

    /**
     * 时间戳转日期加时间，日期和时间之间隔一个空格，如"2019-03-08 14:05:09"
     */
    public static String stampToSecond(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(Long.parseLong(s)));
    }
}
