// Stand-in for the NetEase UI kit class com.netease.nim.uikit.team.helper.AnnouncementHelper: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.team.helper;

/**
 * 群公告
 */
public class AnnouncementHelper {

    /**
     * 群资料里保存的是公告原文，直接作为要显示的公告
     */
    public static String getAnnouncement(String announcement) {
        return announcement;
    }
}
