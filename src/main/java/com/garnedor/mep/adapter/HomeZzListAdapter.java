/*
 * Binds a list of HomeZzListBean.ListBean entries into rows of item_home_list and picks one of
 * three layouts for each row from how many gallery entries it has. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the view's tag. Every bind then goes to
 * ViewContext, which resets the shared icons, fills the chosen layout and attaches a click
 * handler. Thumbnail URLs are built from each gallery urn plus Urls.url and loaded with Glide. The
 * row click reads the static MainActivity.saId to choose between showing LoginDialog and starting
 * OrderContentActivity with the entry's id and area name.
 */
package com.garnedor.mep.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.HomeZzListBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.singleClass.DataCleanManager;
import com.garnedor.mep.singleClass.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeZzListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list itself, not a copy; getCount and getView read it directly, so changes the
     * caller makes show up after the adapter is told to refresh.
     */
    private List<HomeZzListBean.ListBean> list;
    /**
     * Passed as the second argument to TimeUtil.getTimeDifference2 for every row, and fixed for
     * the adapter's lifetime.
     */
    private String systemDate;

    public HomeZzListAdapter(Context context, ArrayList<HomeZzListBean.ListBean> ordeList, String systemDate) {
        mContext = context;
        list = ordeList;
        this.systemDate = systemDate;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Runs only when the list offers no recycled view. Inflating without a parent means
            // the root's layout_ parameters from the XML are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_list, null);

            holder = new ViewHolder();
            holder.layout_1 = (RelativeLayout) view.findViewById(R.id.layout_1);
            holder.layout_2 = (LinearLayout) view.findViewById(R.id.layout_2);
            holder.layout_3 = (LinearLayout) view.findViewById(R.id.layout_3);

            holder.text_title_01 = (TextView) view.findViewById(R.id.text_title_01);
            holder.text_title_02 = (TextView) view.findViewById(R.id.text_title_02);
            holder.text_title_03 = (TextView) view.findViewById(R.id.text_title_03);

            holder.text_content_1 = (TextView) view.findViewById(R.id.text_content_1);
            holder.text_content_2 = (TextView) view.findViewById(R.id.text_content_2);

            holder.text_address_1 = (TextView) view.findViewById(R.id.text_address_1);
            holder.text_address_2 = (TextView) view.findViewById(R.id.text_address_2);
            holder.text_address_3 = (TextView) view.findViewById(R.id.text_address_3);

            holder.image_top_1 = (ImageView) view.findViewById(R.id.image_top_1);
            holder.image_top_2 = (ImageView) view.findViewById(R.id.image_top_2);
            holder.image_top_3 = (ImageView) view.findViewById(R.id.image_top_3);

            holder.text_browse_1 = (TextView) view.findViewById(R.id.text_browse_1);
            holder.text_browse_2 = (TextView) view.findViewById(R.id.text_browse_2);
            holder.text_browse_3 = (TextView) view.findViewById(R.id.text_browse_3);


            holder.image_picture_1 = (ImageView) view.findViewById(R.id.image_picture_1);
            holder.image_picture_2 = (ImageView) view.findViewById(R.id.image_picture_2);
            holder.image_picture_3 = (ImageView) view.findViewById(R.id.image_picture_3);
            holder.image_picture_4 = (ImageView) view.findViewById(R.id.image_picture_4);


            holder.image_type1 = (ImageView) view.findViewById(R.id.image_type1);
            holder.image_type2 = (ImageView) view.findViewById(R.id.image_type2);
            holder.image_type3 = (ImageView) view.findViewById(R.id.image_type3);

            holder.text_time_1 = (TextView) view.findViewById(R.id.text_time_1);
            holder.text_time_2 = (TextView) view.findViewById(R.id.text_time_2);
            holder.text_time_3 = (TextView) view.findViewById(R.id.text_time_3);

            holder.layout_total = (LinearLayout) view.findViewById(R.id.layout_total);

            // Storing the holder as the tag lets the recycled branch below skip every findViewById
            // call.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Runs on both fresh and recycled rows, so ViewContext must set every view it relies on
        // rather than assume the layout's defaults.
        ViewContext(holder, list.get(position), position);
        return view;
    }

    /**
     * Holds the child views of all three layouts at once; ViewContext shows one of layout_1,
     * layout_2 and layout_3 and fills only that one's views.
     */
    private class ViewHolder {
        //布局
        RelativeLayout layout_1;
        LinearLayout layout_2, layout_3;
        //标题
        TextView text_title_01, text_title_02, text_title_03;
        //描述
        TextView text_content_1, text_content_2;
        //地址
        TextView text_address_1, text_address_2, text_address_3;
        //推广
        ImageView image_top_1, image_top_2, image_top_3, image_type1, image_type2, image_type3;
        //浏览量
        TextView text_browse_1, text_browse_2, text_browse_3;
        //图
        ImageView image_picture_1, image_picture_2, image_picture_3, image_picture_4;
        //时间
        TextView text_time_1, text_time_2, text_time_3;
        //总布局
        LinearLayout layout_total;
    }

    /**
     * Picks the layout by gallery size: null or empty uses layout_1 (text only), exactly one uses
     * layout_2 with image_picture_1, and two or more use layout_3 with image_picture_2 to
     * image_picture_4. For example, three urns show layout_3 and load thumbnails for entries 0, 1
     * and 2. It also sets the click listener on every bind, replacing the one left by an earlier
     * bind of a recycled row.
     */
    private void ViewContext(final ViewHolder holder, final HomeZzListBean.ListBean listBean, final int position) {
        //先把类型图标显示出来
        holder.image_type1.setVisibility(View.VISIBLE);
        holder.image_type2.setVisibility(View.VISIBLE);
        holder.image_type3.setVisibility(View.VISIBLE);

        //默认恢复为普通的logo
        holder.image_type1.setImageResource(R.mipmap.sy43);
        holder.image_type2.setImageResource(R.mipmap.sy43);
        holder.image_type3.setImageResource(R.mipmap.sy43);

        //图片为空
        if (listBean.getGetGalleryCorrelationList() == null || listBean.getGetGalleryCorrelationList().size() == 0) {
            holder.layout_1.setVisibility(View.VISIBLE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);

            // The update date is turned into a string with "" + (a null value becomes "null") and
            // passed with systemDate to TimeUtil; whatever it returns is shown as is.
            String time = new TimeUtil().getTimeDifference2("" + listBean.getGetManufactureList().getUpdateDate(), systemDate);
            holder.text_time_1.setText("" + time);

            //设置标题
            holder.text_title_01.setText(listBean.getGetManufactureList().getSubject());
            //设置描述
            holder.text_content_1.setText(listBean.getGetManufactureList().getIntroduction());
            //设置地址
            holder.text_address_1.setText(listBean.getGetManufactureList().getAreaName());
            //设置推广
            if (listBean.getGetManufactureList().getEnabled() == 1) { //置顶
                holder.image_top_1.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_1.setVisibility(View.GONE);
            }
            //设置浏览量
            holder.text_browse_1.setText("" + listBean.getGetManufactureList().getReadCount());
            final ViewHolder holder1 = holder;
            // getLineCount only means something after the title has been laid out with its new
            // text, so the check is posted to run after layout. A title that wraps to two or more
            // lines hides the description.
            holder.text_title_01.post(new Runnable() {
                @Override
                public void run() {
                    if (holder1.text_title_01.getLineCount() == 1) { //显示描述
                        holder1.text_content_1.setVisibility(View.VISIBLE);
                    } else { //隐藏描述
                        holder1.text_content_1.setVisibility(View.GONE);
                    }
                }
            });

        } else if (listBean.getGetGalleryCorrelationList().size() == 1) { //只有一张图片
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.VISIBLE);
            holder.layout_3.setVisibility(View.GONE);

            String time = new TimeUtil().getTimeDifference2("" + listBean.getGetManufactureList().getUpdateDate(), systemDate);
            holder.text_time_2.setText("" + time);

            //设置标题
            holder.text_title_02.setText(listBean.getGetManufactureList().getSubject());
            //设置描述
            holder.text_content_2.setText(listBean.getGetManufactureList().getIntroduction());
            //设置地址
            holder.text_address_2.setText(listBean.getGetManufactureList().getAreaName());
            //设置推广
            if (listBean.getGetManufactureList().getEnabled() == 1) { //置顶
                holder.image_top_2.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_2.setVisibility(View.GONE);
            }
            //设置浏览量
            holder.text_browse_2.setText("" + listBean.getGetManufactureList().getReadCount());
            final ViewHolder holder1 = holder;
            holder.text_title_02.post(new Runnable() {
                @Override
                public void run() {
                    if (holder1.text_title_02.getLineCount() == 1) { //显示描述
                        holder1.text_content_2.setVisibility(View.VISIBLE);
                    } else { //隐藏描述
                        holder1.text_content_2.setVisibility(View.GONE);
                    }
                }
            });
            //设置图片
            String[] str_temp = listBean.getGetGalleryCorrelationList().get(0).getUrn().split("\\.(?=[^.]*$)");
            String strUrl = Urls.url + str_temp[0] + "-thumb." + str_temp[1]; // 缩略图地址
            // Video urns get an image thumbnail path: "v/clip.mp4" becomes "v/clip-thumb.mp4" and
            // then "v/clip-thumb.jpg". The replace works on the whole URL, so any ".mp4" inside
            // Urls.url would change too. The placeholder shows until the load finishes.
            Glide.with(mContext).load(strUrl.replace(".mp4", ".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_1);
        } else { //有两张图片以上
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.VISIBLE);

            String time = new TimeUtil().getTimeDifference2("" + listBean.getGetManufactureList().getUpdateDate(), systemDate);
            holder.text_time_3.setText("" + time);

            //设置标题
            holder.text_title_03.setText(listBean.getGetManufactureList().getSubject());
            //设置地址
            holder.text_address_3.setText(listBean.getGetManufactureList().getAreaName());
            //设置推广
            if (listBean.getGetManufactureList().getEnabled() == 1) { //置顶
                holder.image_top_3.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_3.setVisibility(View.GONE);
            }
            //设置浏览量
            holder.text_browse_3.setText("" + listBean.getGetManufactureList().getReadCount());
            //设置图片
            String[] str_temp = listBean.getGetGalleryCorrelationList().get(0).getUrn().split("\\.(?=[^.]*$)");
            String strUrl = Urls.url + str_temp[0] + "-thumb." + str_temp[1]; // 缩略图地址
            Glide.with(mContext).load(strUrl.replace(".mp4", ".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_2);
            // With exactly two images the third slot is cleared by loading null, so a recycled row
            // does not keep a thumbnail from an earlier, larger entry.
            if (listBean.getGetGalleryCorrelationList().size() == 2) {
                String[] str_temp1 = listBean.getGetGalleryCorrelationList().get(1).getUrn().split("\\.(?=[^.]*$)");
                String strUrl1 = Urls.url + str_temp1[0] + "-thumb." + str_temp1[1]; // 缩略图地址
                Glide.with(mContext).load(strUrl1.replace(".mp4", ".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_3);
                Glide.with(mContext).load((String) null).into(holder.image_picture_4);
            } else if (listBean.getGetGalleryCorrelationList().size() > 2) {
                String[] str_temp1 = listBean.getGetGalleryCorrelationList().get(1).getUrn().split("\\.(?=[^.]*$)");
                String strUrl1 = Urls.url + str_temp1[0] + "-thumb." + str_temp1[1]; // 缩略图地址
                Glide.with(mContext).load(strUrl1.replace(".mp4", ".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_3);

                String[] str_temp2 = listBean.getGetGalleryCorrelationList().get(2).getUrn().split("\\.(?=[^.]*$)");
                String strUrl2 = Urls.url + str_temp2[0] + "-thumb." + str_temp2[1]; // 缩略图地址
                Glide.with(mContext).load(strUrl2.replace(".mp4", ".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_4);
            }
        }


        //根据不同的id跳转
        holder.layout_total.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // "-1" in MainActivity.saId is treated as not logged in, so the dialog is shown
                // instead of opening the detail screen.
                if (MainActivity.saId.equals("-1")) { //没有登录，弹出登录框
                    Dialog dialog = new LoginDialog(mContext, R.style.dialog);
                    dialog.show();
                } else {
                    Intent intent = new Intent();
                    // Both extras are passed as strings; "" + turns a missing id or area name into
                    // the text "null".
                    intent.putExtra("mID", "" + listBean.getGetManufactureList().getId());
                    intent.putExtra("AreaName", "" + listBean.getGetManufactureList().getAreaName());

                    intent.setClass(mContext, OrderContentActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Builds a confirm dialog from clear_profile: cancel only dismisses it, while sure calls
     * DataCleanManager.clearAllCache with the adapter's context and then dismisses.
     */
    private void clearProfile() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.clear_profile, null);
        dialog.setContentView(view);
        //初始化控件
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCleanManager.clearAllCache(mContext);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


}
