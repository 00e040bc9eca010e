// Stand-in for the NetEase IM SDK interface AbortableFuture (an InvocationFuture whose result can still be dropped): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {

    /** The callback is not called after this. Returns false when it was already called. */
    boolean abort();
}
