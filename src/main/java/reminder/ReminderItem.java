/*
 * Holds one reminder's fixed id and a mutable unread count, which is zero until setUnread is
 * called.
 */
package reminder;

/**
 * 一个提醒项的未读数，id见ReminderManager（1为通讯录里"新的朋友"的系统通知）
 */
public class ReminderItem {
    private int id;
    private int unread;

    public ReminderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
