package com.garnedor.mep.uploadImage;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存目录: the publish screens keep a JPEG copy of each picked picture in SDPATH, named after
 * the picture ("1700" becomes SDPATH + "1700.JPEG"), and empty it when the pictures are dropped.
 */
public class FileUtils {

    public static String SDPATH = Environment.getExternalStorageDirectory() + "/mep/photo/";

    public static void saveBitmap(Bitmap bm, String picName) {
        Log.e("FileUtils", "保存图片");
        try {
            File dir = new File(SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(SDPATH, picName + ".JPEG");
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            boolean saved = false;
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                saved = true;
            } finally {
                out.close();
                if (!saved) {
                    f.delete();
                }
            }
            Log.e("FileUtils", "已经保存");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除缓存的图片 and the directory.
     */
    public static void deleteDir() {
        File dir = new File(SDPATH);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            }
        }
        dir.delete();
    }
}
