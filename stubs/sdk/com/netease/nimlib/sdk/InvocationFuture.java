// Stand-in for the NetEase IM SDK interface InvocationFuture (the pending result of a service call): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {

    /** The result reaches callback on the main looper. */
    void setCallback(RequestCallback<T> callback);
}
