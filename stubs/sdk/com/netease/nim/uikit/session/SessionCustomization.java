// Stand-in for the NetEase UI kit class com.netease.nim.uikit.session.SessionCustomization: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.session;

import android.content.Context;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天界面定制：标题栏右侧的按钮
 */
public class SessionCustomization implements Serializable {

    public ArrayList<OptionsButton> buttons;

    public static abstract class OptionsButton implements Serializable {

        /** 按钮文字 */
        public String text;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
