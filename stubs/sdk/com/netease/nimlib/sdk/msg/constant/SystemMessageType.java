// Stand-in for the NetEase IM SDK enum SystemMessageType (what a system message is about): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    AddFriend
}
