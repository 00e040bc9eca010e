// Stand-in for the NetEase IM SDK enum UserInfoFieldEnum (own user fields that can be changed): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    /** a String */
    Name,
    /** the avatar URL, a String */
    AVATAR,
    /** the extension: a String, or a Map that is stored as JSON text */
    EXTEND
}
