package reminder;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读数提醒：未读数变化时通知注册的回调，新注册的回调先收到已知的未读数（在主线程更新，回调里直接刷新界面）
 */
public class ReminderManager {

    /**
     * 通讯录"新的朋友"（系统通知）的提醒id
     */
    public static final int CONTACT = 1;

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }

    private static ReminderManager instance;

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    private SparseArray<ReminderItem> items = new SparseArray<>();

    private List<UnreadNumChangedCallback> unreadNumChangedCallbacks = new ArrayList<>();

    private ReminderManager() {
    }

    /**
     * 系统通知未读数变化时调用
     */
    public void updateContactUnreadNum(int unreadNum) {
        updateUnreadNum(CONTACT, unreadNum);
    }

    private void updateUnreadNum(int id, int unreadNum) {
        ReminderItem item = items.get(id);
        if (item == null) {
            item = new ReminderItem(id);
            items.put(id, item);
        }
        item.setUnread(unreadNum);
        for (UnreadNumChangedCallback callback : new ArrayList<>(unreadNumChangedCallbacks)) {
            callback.onUnreadNumChanged(item);
        }
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        if (unreadNumChangedCallbacks.contains(callback)) {
            return;
        }
        unreadNumChangedCallbacks.add(callback);
        // 新注册的回调先收到已知的未读数
        for (int i = 0; i < items.size(); i++) {
            callback.onUnreadNumChanged(items.valueAt(i));
        }
    }
}
