package com.garnedor.mep.singleClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具: formats the server's epoch milliseconds for display and compares the yyyy-MM-dd dates
 * of the publish screens.
 */
public class TimeUtil {

    /**
     * How long ago updateDate was, seen from now. Both are epoch milliseconds as text, e.g.
     * "刚刚", "5分钟前", "3小时前", "2天前"; from 30 days on the date itself. Text that is not a
     * number (such as "null" for a missing date) gives "".
     */
    public String getTimeDifference2(String updateDate, String now) {
        long time;
        long nowTime;
        try {
            time = Long.parseLong(updateDate);
            nowTime = Long.parseLong(now);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        long diff = nowTime - time;
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 30 * day) {
            return diff / day + "天前";
        } else {
            return getDateToString3(time);
        }
    }

    /**
     * 评论时间: "yyyy-MM-dd HH:mm".
     */
    public String getDateToString(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(new Date(time));
    }

    /**
     * 签到日期: "MM-dd". Two times of the same day give the same text.
     */
    public String getDateToString2(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        return sf.format(new Date(time));
    }

    /**
     * "yyyy-MM-dd", the pattern of the publish screens' date fields.
     */
    public String getDateToString3(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(new Date(time));
    }

    /**
     * 截止/期望日期: "yyyy年MM月dd日".
     */
    public String getDateToString4(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        return sf.format(new Date(time));
    }

    /**
     * Today's date in Beijing time, "yyyy-MM-dd".
     */
    public String getBjTime2() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sf.format(new Date());
    }

    /**
     * True when endTime is a later day than startTime, both "yyyy-MM-dd". The same day, an earlier
     * day or text that does not parse gives false.
     */
    public boolean compareTwoTime(String startTime, String endTime) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = sf.parse(startTime);
            Date end = sf.parse(endTime);
            return end.getTime() > start.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
