/*
 * Passes a click on to onMultiClick only if at least 1000 ms have passed since the last accepted
 * click, timed separately for each listener instance.
 */
package com.garnedor.mep.customView;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：两次点击间隔小于 MIN_CLICK_DELAY_TIME 时忽略后一次
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at -1000 lets the first click through. For clicks at 5000, 5600 and 6000 ms, the
     * second is dropped and the third runs.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
