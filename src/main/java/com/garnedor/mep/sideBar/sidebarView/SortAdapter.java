/*
 * Loads an avatar as a bitmap with Glide, center-crops it, and passes the decoded bitmap to a
 * custom target that wraps it in a circular drawable before it is shown.
 */
package com.garnedor.mep.sideBar.sidebarView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.garnedor.mep.R;

public class SortAdapter {

    /**
     * 加载圆形头像: loads url into imageView cropped to a circle, showing the default head while
     * it loads or when it can't be had.
     */
    public static void showCircleImage(final Context context, String url, final ImageView imageView) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.personal_head)
                .error(R.mipmap.personal_head)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // setCircular rounds with a radius of half the shorter side, so the
                        // center-cropped image is a full circle only when the view is square.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        // This override replaces the target's default bitmap display, so only the
                        // circular drawable is set.
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
