// Stand-in for the NetEase IM SDK interface MsgAttachment (the payload of a custom message): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {

    /** the payload as JSON text; send is true when it is built for sending */
    String toJson(boolean send);
}
