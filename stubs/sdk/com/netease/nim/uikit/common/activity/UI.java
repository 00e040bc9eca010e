// Stand-in for the NetEase UI kit class com.netease.nim.uikit.common.activity.UI: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.common.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 云信界面的Activity基类
 */
public abstract class UI extends AppCompatActivity {
}
