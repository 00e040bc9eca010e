// Stand-in for the NetEase IM SDK interface Observer (an event the SDK reports, delivered on the main looper): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {

    void onEvent(T t);
}
