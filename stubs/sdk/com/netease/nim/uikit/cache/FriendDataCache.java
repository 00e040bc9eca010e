// Stand-in for the NetEase UI kit class com.netease.nim.uikit.cache.FriendDataCache: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.List;

/**
 * 当前账号的好友，读自好友服务
 */
public class FriendDataCache {

    private static final FriendDataCache instance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return instance;
    }

    /**
     * 好友账号列表
     */
    public List<String> getMyFriendAccounts() {
        return NIMClient.getService(FriendService.class).getFriendAccounts();
    }

    /**
     * 不是好友时返回null
     */
    public Friend getFriendByAccount(String account) {
        return NIMClient.getService(FriendService.class).getFriendByAccount(account);
    }
}
