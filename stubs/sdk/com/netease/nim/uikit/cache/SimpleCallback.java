// Stand-in for the NetEase UI kit class com.netease.nim.uikit.cache.SimpleCallback: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.cache;

/**
 * 缓存异步获取的结果回调
 */
public interface SimpleCallback<T> {

    void onResult(boolean success, T result);
}
