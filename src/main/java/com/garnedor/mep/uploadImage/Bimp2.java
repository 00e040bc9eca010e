package com.garnedor.mep.uploadImage;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The second set of picked pictures of PublishSourceActivity (its picture groups), kept like Bimp:
 * paths in drr, decoded bitmaps in bmp, max decoded so far.
 */
public class Bimp2 {
    public static int max = 0;

    public static List<Bitmap> bmp = new ArrayList<Bitmap>();

    public static List<String> drr = new ArrayList<String>();

    public static Bitmap revitionImageSize(String path) throws IOException {
        return Bimp.revitionImageSize(path);
    }
}
