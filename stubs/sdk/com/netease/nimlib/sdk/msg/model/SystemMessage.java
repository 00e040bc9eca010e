// Stand-in for the NetEase IM SDK class SystemMessage (one system message, e.g. a friend request received): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

import java.io.Serializable;

public class SystemMessage implements Serializable {

    private final long messageId;

    private final String fromAccount;

    private final String content;

    private final SystemMessageType type;

    private final SystemMessageStatus status;

    public SystemMessage(long messageId, String fromAccount, String content, SystemMessageType type,
                         SystemMessageStatus status) {
        this.messageId = messageId;
        this.fromAccount = fromAccount;
        this.content = content;
        this.type = type;
        this.status = status;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** for a friend request, the greeting */
    public String getContent() {
        return content;
    }

    public SystemMessageType getType() {
        return type;
    }

    public SystemMessageStatus getStatus() {
        return status;
    }
}
