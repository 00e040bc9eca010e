// Stand-in for the NetEase IM SDK interface RequestCallback (result of an asynchronous call, delivered on the main looper): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
