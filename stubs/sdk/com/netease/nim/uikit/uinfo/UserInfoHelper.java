// Stand-in for the NetEase UI kit class com.netease.nim.uikit.uinfo.UserInfoHelper: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.uinfo;

import com.netease.nim.uikit.NimUIKit;

public class UserInfoHelper {

    /**
     * 注册用户资料变更观察者
     */
    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        NimUIKit.getUserInfoObservable().registerObserver(observer);
    }

    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        NimUIKit.getUserInfoObservable().unregisterObserver(observer);
    }
}
