/*
 * Keeps a static reference to the open loading screen so other screens can close it, and finishes
 * at once if StartActivity.close shows the request already ended.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garnedor.mep.R;

/**
 * 网络请求时的加载动画界面，由 showProgress 启动；请求结束后由各界面关闭
 */
public class DialogActivity extends Activity {

    public static Activity dialogActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        dialogActivity = this;
        // 请求在界面打开前已经结束
        if (StartActivity.close) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so a newer instance is kept.
        if (dialogActivity == this) {
            dialogActivity = null;
        }
        StartActivity.show = false;
    }
}
