// Stand-in for the NetEase IM SDK interface AuthService (login and logout of the IM account): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {

    /** Fails with 302 when the token is not the account's, 404 when the account is unknown. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
