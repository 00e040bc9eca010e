// Stand-in for the NetEase IM SDK interface SystemMessageObserver (changes of the logged-in account's system messages): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;

public interface SystemMessageObserver {

    /** register true adds, false removes the observer of the unread system message count */
    void observeUnreadCountChange(Observer<Integer> observer, boolean register);
}
