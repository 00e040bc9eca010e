/*
 * Opens the gallery picker in onCreate and does all its work in onActivityResult, then finishes
 * whatever the outcome, a cancelled pick included. Results come either as ClipData for several
 * pictures or as a single data Uri; each Uri is turned into a file path and added to the list
 * chosen by position, within that list's limit.
 */
package com.garnedor.mep.uploadImage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择图片，把图片路径加入 Bimp.drr（extra "position" 为 "2" 时加入 Bimp2.drr），
 * 然后关闭；发布界面在 onRestart 中读取新增的路径并上传。
 * position: "1" 发布的主图（最多10个），"2" 产业资源的图文组（每组1张），"3" 举报截图（最多9张）
 */
public class TestPicActivity extends Activity {

    private static final int PICK_IMAGE = 1;
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getIntent().getStringExtra("position");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // 图文组每组只有一张图片
        if (!"2".equals(position)) {
            // Multi-select is asked for with "1", "3" and a missing position, which the result
            // step treats like "1".
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // Several pictures arrive in ClipData; a single pick may come only through getData.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            boolean full = false;
            for (int i = 0; i < uris.size(); i++) {
                String path = getImagePath(this, uris.get(i));
                // Uris with no file path are skipped and do not count toward the limit.
                if (path == null) {
                    continue;
                }
                if ("2".equals(position)) {
                    Bimp2.drr.add(path);
                    // Only the first usable picture is kept for a group.
                    break;
                } else if ("3".equals(position)) {
                    if (Bimp.drr.size() < 9) {
                        Bimp.drr.add(path);
                    } else {
                        // Pictures past the limit are dropped: with 8 held under "3" and 3 picked,
                        // one is added and two are dropped.
                        full = true;
                    }
                } else {
                    if (Bimp.drr.size() < 10) {
                        Bimp.drr.add(path);
                    } else {
                        full = true;
                    }
                }
            }
            if (full) {
                Toast.makeText(getApplicationContext(), "图片数量已达上限", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    /**
     * 相册返回的 Uri 转成文件路径：file:// 直接取路径，content:// 从媒体库查询
     */
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
