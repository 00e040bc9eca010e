/*
 * Builds the whole dialog in the constructor: a ViewPager whose adapter makes one ImageView per
 * URL on demand, an index label that a page listener keeps in step, and a dismiss listener.
 * Nothing appears until show() is called. A tap on a picture, dismiss() and the back key all end
 * in the same dismiss listener.
 */
package com.garnedor.mep.singleClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.MovePicActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 查看大图: a full-screen dialog paging through image URLs, opened at position, with "2/5" under
 * the picture. Tapping a picture closes it. The images load through the universal-image-loader
 * that the opening screen has set up (initImageLoader). When the dialog is hosted by
 * MovePicActivity, closing it also closes that screen.
 */
public class ImagPagerUtil {

    private Activity mActivity;
    private List<String> mPicList;
    private Dialog dialog;
    private TextView text_index;

    /**
     * The list is held by reference, so the adapter count and the label both read its current
     * size.
     */
    public ImagPagerUtil(Activity activity, List<String> picList, int position) {
        this.mActivity = activity;
        this.mPicList = picList;
        init(position);
    }

    private void init(int position) {
        dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_imag_pager, null);
        dialog.setContentView(view);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.imag_pager);
        text_index = (TextView) view.findViewById(R.id.imag_pager_index);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page indexes start at 0, so the third of four pictures reads 3/4.
                text_index.setText((position + 1) + "/" + mPicList.size());
            }
        });
        viewPager.setCurrentItem(position);
        // Set directly because opening on the first page is no page change, so onPageSelected does
        // not fire for it.
        text_index.setText((position + 1) + "/" + mPicList.size());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only the activity that MovePicActivity.movePicActivity refers to is closed with
                // the dialog, and the isFinishing check skips it when that screen is already
                // closing.
                if (mActivity == MovePicActivity.movePicActivity && !mActivity.isFinishing()) {
                    mActivity.finish();
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The guard makes repeated calls, such as two quick taps on a picture, do nothing more.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView returned by instantiateItem, so identity is
            // the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh ImageView for each page; the pager keeps only pages near the current one and
            // hands the rest to destroyItem.
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The picture loads asynchronously into the view already added to the pager.
            ImageLoader.getInstance().displayImage(mPicList.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
