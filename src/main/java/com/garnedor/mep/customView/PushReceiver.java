package com.garnedor.mep.customView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送消息的时间处理：消息时间是毫秒时间戳字符串
 */
public class PushReceiver {

    /**
     * 时间戳转日期，如"2019-03-08"
     */
    public static String stampToDay(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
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
