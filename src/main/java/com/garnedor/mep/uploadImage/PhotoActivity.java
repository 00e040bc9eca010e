/*
 * Picks one of three ways to show the entry at ID: a video entry shows its cover with a play
 * button, an entry whose bitmap slot is null loads from the server base URL, and anything else
 * loads its path as is. Delete edits the shared static lists in place before returning result code
 * 1, so the caller sees the change through Bimp and the PublishOrderActivity arrays. On the
 * upload-as-you-pick screen the three per-slot arrays and fileArray are shifted in step with
 * Bimp.drr.
 */
package com.garnedor.mep.uploadImage;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.PublishOrderActivity;
import com.garnedor.mep.customView.OnMultiClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bimp.drr 中第 "ID"（int）项的全屏预览，视频可以播放，可以删除这一项。
 * extra "index" 为 "0" 时是边选边上传的发布界面（上传状态在 PublishOrderActivity 的静态数组里，
 * "isUpload" 是打开时的上传状态），正在上传时不能删除，删除时同步移动各槽位的上传状态和已上传的地址。
 * 删除后以结果码 1 返回，"drrPosition" 为被删除的位置，如 "[2]"。
 */
public class PhotoActivity extends Activity {
    /**
     * Filled only by the delete button, right before finish, so it never holds more than one
     * position.
     */
    private List<Integer> drrPosition = new ArrayList<Integer>();
    private VideoView videoview;
    private ImageView isVideo;
    private ImageView bigImage;
    private int ID;
    /**
     * 删除的次数；上传结果以 "位置+i" 为键存入 fileArray，删除后新上传的键不会与已有的重复。
     * 全部删除后归零。
     */
    public static int i = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // A missing "ID" extra falls back to the first entry.
        ID = getIntent().getIntExtra("ID", 0);
        videoview = (VideoView) findViewById(R.id.videoview);
        isVideo = (ImageView) findViewById(R.id.isVideo);
        bigImage = (ImageView) findViewById(R.id.bigImage);
        RelativeLayout photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
        photo_relativeLayout.setBackgroundColor(0x70000000);

        Button photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
        photo_bt_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button photo_bt_enter = (Button) findViewById(R.id.photo_bt_enter);
        photo_bt_enter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
        photo_bt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(getIntent().getStringExtra("index"))) {
                    // Both the array captured at open and the live static one are checked, so an
                    // upload running then or started since blocks deletion; the loop stops at the
                    // shorter of drr and the captured array.
                    int[] isUpload = getIntent().getIntArrayExtra("isUpload");
                    if (isUpload == null) {
                        isUpload = PublishOrderActivity.isUpload;
                    }
                    for (int k = 0; k < Bimp.drr.size() && k < isUpload.length; k++) {
                        if (isUpload[k] == 1 || PublishOrderActivity.isUpload[k] == 1) {
                            Toast.makeText(getApplicationContext(), "正在上传,不能删除", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    deleteUploaded();
                } else {
                    // bmp can be shorter than drr, since only decoded entries have a bitmap, hence
                    // the bound check before removing.
                    Bimp.drr.remove(ID);
                    if (ID < Bimp.bmp.size()) {
                        Bimp.bmp.remove(ID);
                    }
                    Bimp.max = Bimp.max - 1;
                }
                drrPosition.add(ID);
                Intent intent = new Intent();
                intent.putExtra("drrPosition", drrPosition.toString());
                setResult(1, intent);
                finish();
            }
        });

        String path = Bimp.drr.get(ID);
        // 视频项为 "isVideo" + 封面 + "isVideo" + 视频路径
        if (path.startsWith("isVideo")) {
            // Splitting on the marker gives an empty first part, then the cover at 1 and the video
            // path at 2; "isVideoc.jpgisVideov.mp4" becomes ["", "c.jpg", "v.mp4"].
            final String videoPath = path.split("isVideo")[2];
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getContextObject()).load(path.split("isVideo")[1]).placeholder(R.mipmap.default_img).into(bigImage);
            isVideo.setVisibility(View.VISIBLE);
            isVideo.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    bigImage.setVisibility(View.GONE);
                    // The path is set on each tap, and playback starts only if nothing is playing.
                    videoview.setVideoPath(videoPath);
                    if (!videoview.isPlaying()) {
                        videoview.start();
                        videoview.setVisibility(View.VISIBLE);
                        isVideo.setVisibility(View.INVISIBLE);
                    }
                }
            });
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends the cover and play button come back for another play.
                    videoview.setVisibility(View.INVISIBLE);
                    isVideo.setVisibility(View.VISIBLE);
                    bigImage.setVisibility(View.VISIBLE);
                }
            });
        } else if (ID < Bimp.bmp.size() && Bimp.bmp.get(ID) == null) {
            // 编辑时服务器上已有的图片，drr 中是相对地址
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getContextObject()).load(Urls.url + path).placeholder(R.mipmap.default_img).into(bigImage);
        } else {
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getContextObject()).load(path).placeholder(R.mipmap.default_img).into(bigImage);
        }
    }

    /**
     * 边选边上传的界面删除第 ID 项：与发布界面表格里的删除按钮做同样的事
     */
    private void deleteUploaded() {
        // Removing the last entry resets slot 0 of the three arrays and clears every list, the
        // delete counter and the cache directory, then returns before the shift and the decrement
        // below.
        if (Bimp.drr.size() == 1) {
            PublishOrderActivity.imageResults[0] = 0;
            PublishOrderActivity.isUpload[0] = 0;
            PublishOrderActivity.longProgress[0] = 0;
            Bimp.bmp.clear();
            Bimp.drr.clear();
            Bimp.max = 0;
            i = 0;
            PublishOrderActivity.fileArray.clear();
            FileUtils.deleteDir();
            return;
        }
        i = i + 1;
        int[] isUpload = PublishOrderActivity.isUpload;
        // Each slot from ID on takes the next slot's state and the last slot is zeroed; with 10
        // slots and ID 2, slots 2 to 8 take 3 to 9 and slot 9 becomes 0.
        for (int j = ID; j < isUpload.length; j++) {
            if (j == isUpload.length - 1) {
                isUpload[j] = 0;
                PublishOrderActivity.longProgress[j] = 0;
                PublishOrderActivity.imageResults[j] = 0;
            } else {
                isUpload[j] = isUpload[j + 1];
                PublishOrderActivity.longProgress[j] = PublishOrderActivity.longProgress[j + 1];
                PublishOrderActivity.imageResults[j] = PublishOrderActivity.imageResults[j + 1];
            }
        }
        Bimp.drr.remove(ID);
        if (ID < Bimp.bmp.size()) {
            Bimp.bmp.remove(ID);
        }
        // 已上传的地址按键（数字）排序，第 ID 个就是被删除的这一项
        Map<Integer, String> treeMap = new TreeMap<>();
        for (int j = 0; j < PublishOrderActivity.fileArray.size(); j++) {
            Iterator<String> it = PublishOrderActivity.fileArray.get(j).keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Keys are parsed as integers so the TreeMap orders them numerically: "12" sorts
                // after "3", not before.
                treeMap.put(Integer.parseInt(key), PublishOrderActivity.fileArray.get(j).get(key));
            }
        }
        int n = 0;
        for (Map.Entry<Integer, String> entry : treeMap.entrySet()) {
            if (n == ID) {
                // A fresh one-entry map equal by content to the stored one, so remove drops the
                // stored map holding exactly that entry.
                Map<String, String> map = new HashMap<>();
                map.put(entry.getKey() + "", entry.getValue());
                PublishOrderActivity.fileArray.remove(map);
                break;
            }
            n++;
        }
        // Lowered once per deletion that leaves entries, matching the drr entry removed.
        Bimp.max = Bimp.max - 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a playing video is suspended; otherwise nothing is released here.
        if (videoview.isPlaying()) {
            videoview.setVisibility(View.INVISIBLE);
            videoview.suspend();
        }
    }
}
