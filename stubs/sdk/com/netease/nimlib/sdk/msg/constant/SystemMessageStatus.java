// Stand-in for the NetEase IM SDK enum SystemMessageStatus (how a system message was handled): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageStatus {
    /** not handled yet */
    init,
    passed,
    declined
}
