/*
 * Stand-in for Umeng's analytics class MobclickAgent: the served com.umeng.umsdk:analytics 8.0.0
 * needs com.umeng.umsdk:common, whose classes fail bytecode verification under Robolectric
 * (VerifyError: "Expecting a stackmap frame"), and the real one reports to Umeng's servers.
 * It counts the page sessions the screens open and close.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static int resumed;

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        if (resumed > 0) {
            resumed--;
        }
    }
}
