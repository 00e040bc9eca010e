// Stand-in for the NetEase IM SDK class Friend (one friend of the logged-in account): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.friend.model;

import java.io.Serializable;

public class Friend implements Serializable {

    private final String account;

    private final String alias;

    public Friend(String account, String alias) {
        this.account = account;
        this.alias = alias == null ? "" : alias;
    }

    public String getAccount() {
        return account;
    }

    /** "" when no alias is set */
    public String getAlias() {
        return alias;
    }
}
