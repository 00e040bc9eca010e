// Stand-in for the NetEase UI kit class com.netease.nim.uikit.session.SessionCustomization: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天界面定制：标题栏右侧的按钮，聊天界面所开界面返回的结果，以及点了哪条消息
 */
public class SessionCustomization implements Serializable {

    public ArrayList<OptionsButton> buttons;

    /** 聊天界面收到它所开界面的结果时调用（activity 为聊天界面） */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** 在聊天界面点了一条消息时调用（context 为聊天界面） */
    public void onMessageClick(Context context, IMMessage message) {
    }

    public static abstract class OptionsButton implements Serializable {

        /** 按钮文字 */
        public String text;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
