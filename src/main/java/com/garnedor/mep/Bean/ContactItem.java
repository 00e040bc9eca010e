/*
 * Serializable contact record with url, userId and nick strings, set only by the constructor.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 功能描述：联系人bean
 */

public class ContactItem implements Serializable{
    String url;
    String userId;
    String nick;

    /**
     * Argument order is url, userId, nick; all are Strings, so a swap is not caught.
     */
    public ContactItem(String url,String userId,String nick) {
        this.url = url;
        this.userId = userId;
        this.nick = nick;
    }

    public String getUrl() {
        return url;
    }

    public String getNick() {
        return nick;
    }

    public String getUserId() {
        return userId;
    }
}
