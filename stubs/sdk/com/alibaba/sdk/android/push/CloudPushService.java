// Stand-in for Aliyun push's CloudPushService: the Aliyun push SDK is not served by any registry here and needs Aliyun's push cloud, so binding only records the account in this process.
package com.alibaba.sdk.android.push;

import android.os.Handler;
import android.os.Looper;

public class CloudPushService {

    private String account;

    /**
     * Binds the push alias to this device: the account is kept, and the callback answers on the
     * main looper, as the real service delivers it.
     */
    public void bindAccount(final String account, final CommonCallback callback) {
        this.account = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(account);
                }
            }
        });
    }
}
