// Stand-in for the NetEase IM SDK interface MsgServiceObserve (messages arriving for the logged-in account): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {

    /** register true adds, false removes the observer of messages from others arriving for the logged-in account */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);
}
