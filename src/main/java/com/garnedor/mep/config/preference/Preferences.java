/*
 * Saves the instant-messaging login account and token into the private "nim_login" preferences
 * file. Both public savers go through one private writer, and nothing here reads the values back.
 */
package com.garnedor.mep.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnedor.mep.MyApplication;

/**
 * 云信登录信息的本地保存（账号和 token），与保存后台登录信息的 "data" 分开存放
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is already stored when the save method
        // returns.
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences() {
        return MyApplication.getContextObject().getSharedPreferences("nim_login", Context.MODE_PRIVATE);
    }
}
