// Stand-in for the NetEase IM SDK class RecentContact (the latest message of one session of the logged-in account): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class RecentContact implements Serializable {

    private final String contactId;

    private final SessionTypeEnum sessionType;

    private final String fromAccount;

    private final String content;

    private final MsgAttachment attachment;

    private final long time;

    private long tag;

    public RecentContact(String contactId, SessionTypeEnum sessionType, String fromAccount, String content,
                         MsgAttachment attachment, long time, long tag) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.content = content;
        this.attachment = attachment;
        this.time = time;
        this.tag = tag;
    }

    /** the session id: the other account, or the team id */
    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public long getTime() {
        return time;
    }

    /** the app's own bits (e.g. sticky); kept by MsgService.updateRecent */
    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }
}
