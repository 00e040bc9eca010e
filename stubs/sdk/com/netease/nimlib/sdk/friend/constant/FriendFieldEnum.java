// Stand-in for the NetEase IM SDK enum FriendFieldEnum (friend fields that can be changed): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.friend.constant;

public enum FriendFieldEnum {
    /** 备注名, a String */
    ALIAS
}
