package com.garnedor.mep.letterView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.SystemMessageService;

import reminder.ReminderManager;

/**
 * 系统通知（好友申请等）的未读数，通讯录“新的朋友”条目显示它
 */
public class SystemMessageUnreadManager {

    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();

    private int sysMsgUnreadCount = 0;

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    /**
     * 读取云信系统通知的未读数；有变化时记下并通知提醒（“新的朋友”条目随之刷新）
     */
    public int getSysMsgUnreadCount() {
        int unread = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
        if (unread != sysMsgUnreadCount) {
            setSysMsgUnreadCount(unread);
            ReminderManager.getInstance().updateContactUnreadNum(unread);
        }
        return sysMsgUnreadCount;
    }

    public synchronized void setSysMsgUnreadCount(int unreadCount) {
        this.sysMsgUnreadCount = unreadCount;
    }
}
