/*
 * Empties the internal cache directory and, only when external storage is mounted, the external
 * one as well. Each entry is deleted recursively, but the cache directories themselves remain.
 */
package com.garnedor.mep.singleClass;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存: empties the app's internal and external cache directories.
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        cleanDir(context.getCacheDir());
        // getExternalCacheDir can still return null, which cleanDir's null check absorbs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cleanDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes everything dir holds; dir itself stays.
     */
    private static void cleanDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
            }
        }
        // Children are deleted first because a non-empty directory cannot be deleted; if a child
        // survives, this returns false, and callers ignore the result.
        return dir.delete();
    }
}
