// Stand-in for the NetEase IM SDK interface UserService (IM profiles of accounts): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;

public interface UserService {

    /** null when the account is unknown */
    NimUserInfo getUserInfo(String account);

    /** the known ones of accounts, in their order */
    List<NimUserInfo> getUserInfoList(List<String> accounts);

    /** every known account */
    List<NimUserInfo> getAllUserInfo();

    /** the known ones of accounts, in their order */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);

    /** changes the logged-in account's own fields */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
