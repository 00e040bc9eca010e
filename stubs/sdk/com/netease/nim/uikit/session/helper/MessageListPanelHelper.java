// Stand-in for the NetEase UI kit class com.netease.nim.uikit.session.helper.MessageListPanelHelper: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.session.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知打开的聊天界面：本地消息记录已清空
 */
public class MessageListPanelHelper {

    public interface LocalMessageObserver {
        void onClearMessages(String account);
    }

    private static MessageListPanelHelper instance;

    private final List<LocalMessageObserver> observers = new ArrayList<>();

    public static synchronized MessageListPanelHelper getInstance() {
        if (instance == null) {
            instance = new MessageListPanelHelper();
        }
        return instance;
    }

    public void registerObserver(LocalMessageObserver observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void notifyClearMessages(String account) {
        for (LocalMessageObserver observer : new ArrayList<>(observers)) {
            observer.onClearMessages(account);
        }
    }
}
