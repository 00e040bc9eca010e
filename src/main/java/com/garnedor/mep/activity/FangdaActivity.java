/*
 * Shows a full-screen image, or plays a video, for the relative path in the "url" extra, resolved
 * against Urls.url. For a path containing ".mp4" it first shows the ".jpg" of the same name as a
 * preview. It then plays a copy already cached in the JCamera folder on external storage, or
 * downloads one there through DownloadUtil. Download callbacks post messages to the handler, which
 * updates the views. Missing storage permissions are requested with code 1 (download) or code 2
 * (play the cached file), and onRequestPermissionsResult resumes whichever action was waiting.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.DownloadUtil;
import com.garnedor.mep.customView.OnMultiClickListener;

import java.io.File;

public class FangdaActivity extends AppCompatActivity {
    private String url;
    private VideoView videoview;
    private TextView percent;
    /**
     * Created on the main thread, so download callbacks reach the views only through messages.
     * what 0 is failure and restores the preview and play button. what 1 carries the local file
     * path in obj and starts playback. what 2 carries a percentage in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 下载失败
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                    percent.setVisibility(View.INVISIBLE);
                    bigImage.setVisibility(View.VISIBLE);
                    isVideo.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    videoview.setVideoPath(msg.obj.toString());
                    videoview.setMediaController(new MediaController(FangdaActivity.this));
                    percent.setVisibility(View.INVISIBLE);
                    videoview.start();
                    videoview.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    percent.setVisibility(View.VISIBLE);
                    percent.setText(msg.arg1 + "%");
                    break;
            }
        }
    };
    /**
     * Play overlay shown over the preview; it reappears whenever playback ends or a download
     * fails.
     */
    private ImageView isVideo;
    private ImageView bigImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fangda);
        videoview = findViewById(R.id.videoview);
        percent = findViewById(R.id.percent);
        isVideo = findViewById(R.id.isVideo);
        bigImage = findViewById(R.id.bigImage);
        // For video paths this listener is replaced further down by one that also restores the
        // preview image.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoview.setVisibility(View.INVISIBLE);
                isVideo.setVisibility(View.VISIBLE);
            }
        });

        url = getIntent().getStringExtra("url");
        if (url.contains(".mp4")) {
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getContextObject()).load(Urls.url + url.replace(".mp4", ".jpg"))
                    .placeholder(R.mipmap.default_img).into(bigImage);
            // The cache name is the last path segment of the full URL, so "a/b/clip.mp4" maps to
            // JCamera/clip.mp4. The same expression is recomputed for every playback path and in
            // the download callback, so all copies must agree.
            File file = new File(Environment.getExternalStorageDirectory().getPath() +
                    File.separator + "JCamera" + File.separator + (Urls.url + url).substring((Urls.url + url).lastIndexOf("/") + 1));
            if (file.exists()) {
                // An existing cached file only needs read access. If it is missing, both storage
                // permissions are requested under code 2.
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    bigImage.setVisibility(View.GONE);
                    videoview.setVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera" + File.separator + (Urls.url + url).substring((Urls.url + url).lastIndexOf("/") + 1));
                    videoview.setMediaController(new MediaController(FangdaActivity.this));
                    percent.setVisibility(View.INVISIBLE);
                    videoview.start();
                    videoview.setVisibility(View.VISIBLE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                }
            } else {
                // Without a cached copy the file must be downloaded, which needs both write and
                // read access; a refusal goes through code 1.
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasReadPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                    showVideo();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
            // A tap repeats the same cached-or-download decision as onCreate, and also hides the
            // play overlay before cached playback.
            isVideo.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() +
                            File.separator + "JCamera" + File.separator + (Urls.url + url).substring((Urls.url + url).lastIndexOf("/") + 1));
                    if (file.exists()) {
                        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                            bigImage.setVisibility(View.GONE);
                            isVideo.setVisibility(View.INVISIBLE);
                            videoview.setVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera" + File.separator + (Urls.url + url).substring((Urls.url + url).lastIndexOf("/") + 1));
                            videoview.setMediaController(new MediaController(FangdaActivity.this));
                            percent.setVisibility(View.INVISIBLE);
                            videoview.start();
                            videoview.setVisibility(View.VISIBLE);
                        } else {
                            ActivityCompat.requestPermissions(FangdaActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int hasReadPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                            showVideo();
                        } else {
                            ActivityCompat.requestPermissions(FangdaActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    }
                }
            });
            // Restores the preview and play overlay after each playback so the user can start it
            // again.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    videoview.setVisibility(View.INVISIBLE);
                    isVideo.setVisibility(View.VISIBLE);
                    bigImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Any path without ".mp4" is treated as an image and loaded directly.
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getContextObject()).load(Urls.url + url)
                    .placeholder(R.mipmap.default_img).into(bigImage);
        }
    }

    /**
     * Hides the overlay and preview, then downloads into JCamera only while nothing is playing, so
     * a tap during playback starts no second download.
     */
    private void showVideo() {

        isVideo.setVisibility(View.INVISIBLE);
        bigImage.setVisibility(View.GONE);
        if (!videoview.isPlaying()) {
            DownloadUtil.get().download(Urls.url + url,
                    Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera",
                    new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            Message message = new Message();
                            message.what = 1;
                            // Recomputes the cached file path rather than receiving it from the
                            // downloader, so it relies on the file being saved under the URL's
                            // last segment.
                            message.obj = Environment.getExternalStorageDirectory().getPath() +
                                    File.separator + "JCamera" + File.separator + (Urls.url + url).substring((Urls.url + url).lastIndexOf("/") + 1);
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onDownloading(int progress) {
                            Message message = new Message();
                            // Carries the download percentage for what 2, which the handler shows
                            // as text such as "42%".
                            message.arg1 = progress;
                            message.what = 2;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onDownloadFailed(String errorInfo) {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    });
        }

    }

    /**
     * Suspends playback only if it is still running, releasing the player when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoview.isPlaying()) {
            videoview.setVisibility(View.INVISIBLE);
            videoview.suspend();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 comes from the download path and needs both grants. For example, results of
        // [granted, denied] show the denial toast. The length check also covers an empty array
        // from a cancelled dialog.
        if (requestCode == 1) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showVideo();
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            // Index 1 is READ_EXTERNAL_STORAGE, the second entry of the code 2 request array.
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                bigImage.setVisibility(View.GONE);
                videoview.setVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera" + File.separator + (Urls.url + url).substring((Urls.url + url).lastIndexOf("/") + 1));
                videoview.setMediaController(new MediaController(FangdaActivity.this));
                percent.setVisibility(View.INVISIBLE);
                videoview.start();
                videoview.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
