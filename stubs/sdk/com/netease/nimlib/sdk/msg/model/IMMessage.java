// Stand-in for the NetEase IM SDK class IMMessage (one chat message): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class IMMessage implements Serializable {

    private final String uuid;

    private final String fromAccount;

    private final String sessionId;

    private final SessionTypeEnum sessionType;

    private final String content;

    private final MsgAttachment attachment;

    private final long time;

    public IMMessage(String uuid, String fromAccount, String sessionId, SessionTypeEnum sessionType,
                     String content, MsgAttachment attachment, long time) {
        this.uuid = uuid;
        this.fromAccount = fromAccount;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.content = content;
        this.attachment = attachment;
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** the team id, or for P2P the other account as seen by the holder of the message */
    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** the text; "" for a custom message */
    public String getContent() {
        return content;
    }

    /** null for a text message */
    public MsgAttachment getAttachment() {
        return attachment;
    }

    public long getTime() {
        return time;
    }
}
