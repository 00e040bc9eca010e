// Stand-in for the NetEase UI kit class com.netease.nim.uikit.cache.NimUserInfoCache: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.cache;

import android.text.TextUtils;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户资料缓存
 */
public class NimUserInfoCache {

    private static final NimUserInfoCache instance = new NimUserInfoCache();

    private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    public boolean hasUser(String account) {
        return account != null && users.containsKey(account);
    }

    /**
     * 缓存中没有时从用户服务读取；未知账号返回null
     */
    public NimUserInfo getUserInfo(String account) {
        if (account == null) {
            return null;
        }
        NimUserInfo user = users.get(account);
        if (user == null) {
            // On a cache miss this stub reads the user service's record and caches it. The real
            // kit's getUserInfo answers from its cache alone.
            user = NIMClient.getService(UserService.class).getUserInfo(account);
            if (user != null) {
                users.put(account, user);
            }
        }
        return user;
    }

    /**
     * 从服务器获取用户资料，放入缓存并通知观察者
     */
    public void getUserInfoFromRemote(final List<String> accounts, final RequestCallback<List<NimUserInfo>> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                if (code == 200 && result != null) {
                    List<String> fetched = new ArrayList<>();
                    for (NimUserInfo user : result) {
                        users.put(user.getAccount(), user);
                        fetched.add(user.getAccount());
                    }
                    if (!fetched.isEmpty()) {
                        NimUIKit.getUserInfoObservable().notifyObservers(fetched);
                    }
                }
                if (callback != null) {
                    if (code == 200) {
                        callback.onSuccess(result);
                    } else if (exception != null) {
                        callback.onException(exception);
                    } else {
                        callback.onFailed(code);
                    }
                }
            }
        });
    }

    /**
     * 显示名称：好友备注，其次昵称，都没有时为账号
     */
    public String getUserDisplayName(String account) {
        Friend friend = FriendDataCache.getInstance().getFriendByAccount(account);
        if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
            return friend.getAlias();
        }
        NimUserInfo user = getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return account;
    }

    /**
     * 与用户服务对照已缓存的资料，有变化的更新缓存并通知观察者
     */
    public void sync() {
        if (users.isEmpty()) {
            return;
        }
        List<String> changed = new ArrayList<>();
        // Updates are found by polling the user service for every cached account and comparing
        // name and avatar. The real cache is pushed changes by the SDK's user-info observer
        // instead.
        for (NimUserInfo now : NIMClient.getService(UserService.class).getUserInfoList(new ArrayList<>(users.keySet()))) {
            NimUserInfo old = users.put(now.getAccount(), now);
            if (old == null || !TextUtils.equals(old.getName(), now.getName()) || !TextUtils.equals(old.getAvatar(), now.getAvatar())) {
                changed.add(now.getAccount());
            }
        }
        if (!changed.isEmpty()) {
            NimUIKit.getUserInfoObservable().notifyObservers(changed);
        }
    }
}
