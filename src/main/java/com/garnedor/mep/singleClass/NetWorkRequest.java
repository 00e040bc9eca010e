/*
 * Lazily builds one OkHttpClient and returns that same instance to every caller.
 */
package com.garnedor.mep.singleClass;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局唯一的 OkHttpClient
 */
public class NetWorkRequest {

    private static OkHttpClient okHttpClient;

    /**
     * Synchronized, so concurrent first calls still build only one client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }
}
