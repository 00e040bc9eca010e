/*
 * Holds one process-wide unread count in a singleton created eagerly; each set replaces the value
 * and each get returns the last value set.
 */
package com.garnedor.mep.letterView;

/**
 * 系统通知（好友申请等）的未读数，通讯录“新的朋友”条目显示它
 */
public class SystemMessageUnreadManager {

    /**
     * Created when the class loads, so getInstance needs no null check.
     */
    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();

    private int sysMsgUnreadCount = 0;

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    /**
     * 云信系统通知的未读数，由主界面登录后注册的观察者更新
     */
    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public synchronized void setSysMsgUnreadCount(int unreadCount) {
        this.sysMsgUnreadCount = unreadCount;
    }
}
