// Stand-in for the NetEase IM SDK class MessageBuilder (builds messages of the logged-in account): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.UUID;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new IMMessage(UUID.randomUUID().toString(), NimCloud.loggedInAccount(), sessionId, sessionType,
                text, null, System.currentTimeMillis());
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return new IMMessage(UUID.randomUUID().toString(), NimCloud.loggedInAccount(), sessionId, sessionType,
                "", attachment, System.currentTimeMillis());
    }

    /** An anchor for the history calls: nothing in it but the session and the time (0: now). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new IMMessage(UUID.randomUUID().toString(), NimCloud.loggedInAccount(), sessionId, sessionType,
                "", null, time);
    }
}
