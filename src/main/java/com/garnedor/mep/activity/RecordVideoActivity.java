/*
 * Captures a photo or a short video through the system camera, using MediaStore intents. The
 * output goes to a file under /myimage/ that is handed to the camera app as a FileProvider content
 * URI. The target is kept in the file field and in the saved instance state, because the activity
 * can be recreated while the camera app is in front. onActivityResult adds the photo path, or for
 * a video a saved JPEG frame plus the video path, to Bimp2.drr or Bimp.drr. It then finishes with
 * RESULT_OK.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.CaptureButton;
import com.garnedor.mep.R;
import com.garnedor.mep.uploadImage.Bimp;
import com.garnedor.mep.uploadImage.Bimp2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍摄：轻触拍照，长按摄像（CaptureButton.yinCang 为 true 时只能拍照）。
 * 照片加入路径，视频以 "isVideo" + 封面路径 + "isVideo" + 视频路径 加入；
 * extra "position" 为 "source"（产业资源的图文组）时加入 Bimp2.drr，否则加入 Bimp.drr。
 */
public class RecordVideoActivity extends AppCompatActivity {

    private static final int TAKE_PICTURE = 1;
    private static final int TAKE_VIDEO = 2;
    /**
     * Passed as EXTRA_DURATION_LIMIT, which the camera app reads as a number of seconds.
     */
    private static final int VIDEO_SECONDS = 15;
    private ImageView back;
    private TextView capture, hint;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending capture target saved by onSaveInstanceState; without it, the result
        // would arrive with file null and be ignored.
        String savedPath = savedInstanceState == null ? null : savedInstanceState.getString("file");
        if (savedPath != null) {
            file = new File(savedPath);
        }
        setContentView(R.layout.activity_record_video);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        hint = (TextView) findViewById(R.id.hint);
        capture = (TextView) findViewById(R.id.capture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap gets a new timestamped file, replacing any earlier target.
                file = newFile(".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(file));
                // The camera app needs write permission on the content URI to store its output
                // there.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, TAKE_PICTURE);
            }
        });
        // When CaptureButton.yinCang is true, no long-click listener is registered, so video
        // capture cannot be started.
        if (CaptureButton.yinCang) {
            hint.setText("轻触拍照");
        } else {
            hint.setText("轻触拍照，长按摄像");
            capture.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    file = newFile(".mp4");
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(file));
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_SECONDS);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, TAKE_VIDEO);
                    return true;
                }
            });
        }
    }

    /**
     * 拍摄的文件放在 /myimage/ 下，以当前毫秒数命名
     */
    private File newFile(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/myimage/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names come from the current millisecond plus the suffix, so two calls in the same
        // millisecond would produce the same file.
        return new File(dir, System.currentTimeMillis() + suffix);
    }

    private Uri uriOf(File f) {
        // FileProvider resolves this authority to the provider declared for the app. It throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        return FileProvider.getUriForFile(this, "com.garnedor.mep.fileprovider", f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("file", file.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or an absent file returns without setResult or finish, so the screen
        // stays open for another try.
        if (resultCode != RESULT_OK || file == null || !file.exists()) {
            return;
        }
        if (requestCode == TAKE_PICTURE) {
            add(file.getPath());
        } else if (requestCode == TAKE_VIDEO) {
            // 视频第一帧作为封面
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap frame = null;
            try {
                retriever.setDataSource(file.getPath());
                frame = retriever.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When no frame can be read, nothing is added and the screen stays open.
            if (frame == null) {
                Toast.makeText(getApplicationContext(), "视频读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The frame is saved next to the video under the same name with a .jpg suffix; for
            // example, /myimage/123.mp4 gives /myimage/123.jpg.
            File cover = new File(file.getParent(), file.getName().replace(".mp4", ".jpg"));
            try (FileOutputStream out = new FileOutputStream(cover)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // For example, "isVideo/myimage/123.jpgisVideo/myimage/123.mp4" marks a video entry
            // and carries both paths.
            add("isVideo" + cover.getPath() + "isVideo" + file.getPath());
        }
        setResult(RESULT_OK);
        finish();
    }

    private void add(String path) {
        // Picks the target list from the "position" extra. When that list already holds 10
        // entries, the capture is dropped without notice, and onActivityResult still returns
        // RESULT_OK.
        List<String> drr = "source".equals(getIntent().getStringExtra("position")) ? Bimp2.drr : Bimp.drr;
        if (drr.size() < 10) {
            drr.add(path);
        }
    }
}
