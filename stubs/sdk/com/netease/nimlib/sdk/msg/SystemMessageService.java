// Stand-in for the NetEase IM SDK interface SystemMessageService (the system messages of the logged-in account, such as friend requests received): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

public interface SystemMessageService {

    /** newest first, from offset on, at most limit of them; empty when nobody is logged in */
    List<SystemMessage> querySystemMessagesBlock(int offset, int limit);

    /** how many system messages are unread; 0 when nobody is logged in */
    int querySystemMessageUnreadCountBlock();

    /** All system messages count as read. */
    void resetSystemMessageUnreadCount();

    /** Records how the message was handled; the friend request itself is answered by FriendService.ackAddFriendRequest. */
    void setSystemMessageStatus(long messageId, SystemMessageStatus status);
}
