// Stand-in for the NetEase IM SDK enum VerifyType (how a friend is added): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.friend.constant;

public enum VerifyType {
    /** both become friends at once */
    DIRECT_ADD,
    /** the other side gets a request to accept or reject */
    VERIFY_REQUEST
}
