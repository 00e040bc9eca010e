/*
 * Downloads a URL through the shared OkHttp client into a directory, streaming the body to a file
 * in 2 KB chunks. It reports progress, success or failure to the listener. The request runs
 * asynchronously, so every listener call comes from OkHttp's callback thread, never from the
 * caller's.
 */
package com.garnedor.mep.customView;

import com.garnedor.mep.singleClass.NetWorkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载工具：把 url 下载到指定目录，文件名取 url 的最后一段，下载中回调进度百分比。
 * 回调都在下载线程里，调用方自己转到主线程。
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;

    /**
     * The single instance is created on the first call and reused afterwards.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url      下载地址
     * @param saveDir  保存目录，不存在时创建
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        NetWorkRequest.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response is closed without reading the body, and the failure message
                // carries the status code, for example 404.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed("下载失败:" + response.code());
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buf = new byte[2048];
                int len;
                try {
                    File dir = new File(saveDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length; the total > 0 check
                    // below then skips all progress callbacks.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int last = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Multiplying the long sum before dividing keeps the percentage exact:
                            // 512 of 2048 bytes gives 51200 / 2048 = 25.
                            int progress = (int) (sum * 100 / total);
                            // 百分比变化时才回调下载中
                            if (progress != last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    listener.onDownloadFailed("下载失败");
                } finally {
                    // Both streams are closed whatever happened above; a failure while closing is
                    // only printed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度（0-100）
         */
        void onDownloading(int progress);

        /**
         * @param reason 下载失败原因
         */
        void onDownloadFailed(String reason);
    }
}
