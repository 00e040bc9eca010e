// Stand-in for the NetEase IM SDK interface MsgService (messages, chat history and recent contacts of the logged-in account): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {

    /** the account to pass to setChattingAccount when no chat is open */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Fails with 404 (no such account), 803 (no such team), 804 (not in the team) or 802 (muted in the team). */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** The chat open on screen (its messages don't alert in the status bar); MSG_CHATTING_ACCOUNT_NONE: none. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** Empties the logged-in account's own history of the session; the other side keeps theirs. */
    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    /** Keeps the contact's tag. */
    void updateRecent(RecentContact recent);

    /** newest first */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /**
     * The cloud's messages of the anchor's session up to the anchor's time (0: now), newest first,
     * at most limit; cleared history comes back too. persist keeps them in the own history again.
     * Fails with 803 (no such team) or 804 (not in the team).
     */
    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    /**
     * The own history of the anchor's session up to the anchor's time (0: now) whose text holds
     * keyword, sent by one of fromAccounts (empty: by anyone), newest first, at most limit.
     */
    InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor, int limit);
}
