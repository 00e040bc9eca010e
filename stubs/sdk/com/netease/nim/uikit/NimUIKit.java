// Stand-in for the NetEase UI kit class com.netease.nim.uikit.NimUIKit: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 云信UI组件入口：登录账号、打开聊天界面
 */
public class NimUIKit {

    private static String account;

    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();

    private static SessionCustomization commonP2PSessionCustomization;

    /**
     * 在 Application.onCreate 中调用：界面回到前台时，缓存与服务对照并通知变化
     */
    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The caches are refreshed here, whenever any activity resumes. The real kit
                // instead keeps its team and user caches current through the SDK's change
                // observers.
                TeamDataCache.getInstance().sync();
                NimUserInfoCache.getInstance().sync();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 登录云信，成功后记下当前账号
     */
    public static AbortableFuture<LoginInfo> doLogin(final LoginInfo info, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(info);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // On success only the account is recorded. Unlike the real kit, login builds no
                // data caches here, so the user and team caches fill on first lookup.
                setAccount(info.getAccount());
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return future;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    /**
     * 打开单聊界面
     */
    public static void startP2PSession(Context context, String account) {
        startP2PSession(context, account, commonP2PSessionCustomization);
    }

    public static void startP2PSession(Context context, String account, SessionCustomization customization) {
        ChatActivity.start(context, account, SessionTypeEnum.P2P, customization);
    }

    /**
     * 打开群聊界面
     */
    public static void startTeamSession(Context context, String tid, SessionCustomization customization) {
        ChatActivity.start(context, tid, SessionTypeEnum.Team, customization);
    }
}
