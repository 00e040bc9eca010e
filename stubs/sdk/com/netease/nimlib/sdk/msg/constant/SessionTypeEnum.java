// Stand-in for the NetEase IM SDK enum SessionTypeEnum (chat with one account, or in a team): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P,
    Team
}
