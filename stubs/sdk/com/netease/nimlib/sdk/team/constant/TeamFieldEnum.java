// Stand-in for the NetEase IM SDK enum TeamFieldEnum (team fields that can be changed): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    /** 群公告, a String */
    Announcement
}
