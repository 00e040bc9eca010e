/*
 * Binds HomeGgListBean.ListBean items to home feed rows, choosing one of three layouts by how many
 * gallery entries an item has: none, one, or two or more. getView creates or reuses a row with its
 * ViewHolder. ViewContext then fills the chosen layout with the ad's subject, area, read count,
 * relative time and up to three thumbnail urls built from each urn. Because rows are recycled,
 * ViewContext sets the visibility of every layout and marker it uses on each bind. Tapping a row
 * either shows a LoginDialog or starts OrderContentActivity3 with the ad id, area name and the
 * adapter's businessType.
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
import com.garnedor.mep.Bean.HomeGgListBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.singleClass.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeGgListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stored as the reference passed in. getCount calls size on it directly, so it must not be
     * null.
     */
    private List<HomeGgListBean.ListBean> list;
    /**
     * Passed on to every detail screen opened from a row.
     */
    private String businessType;
    /**
     * Reference time handed to TimeUtil.getTimeDifference2 together with each item's update date
     * to produce the row's time text.
     */
    private String systemDate;

    public HomeGgListAdapter(Context context, ArrayList<HomeGgListBean.ListBean> ordeList,String businessType,String systemDate) {
        this.mContext = context;
        this.list = ordeList;
        this.businessType=businessType;
        this.systemDate=systemDate;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // convertView is reused when one is supplied. The holder saved with setTag on first
        // inflation spares the findViewById lookups on later binds of the same row.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_list, null);
            holder = new ViewHolder();
            holder.layout_1 = view.findViewById(R.id.layout_1);
            holder.layout_2 = view.findViewById(R.id.layout_2);
            holder.layout_3 = view.findViewById(R.id.layout_3);

            holder.text_title_01 = view.findViewById(R.id.text_title_01);
            holder.text_title_02 = view.findViewById(R.id.text_title_02);
            holder.text_title_03 = view.findViewById(R.id.text_title_03);

            holder.text_content_1 = view.findViewById(R.id.text_content_1);
            holder.text_content_2 = view.findViewById(R.id.text_content_2);

            holder.text_address_1 = view.findViewById(R.id.text_address_1);
            holder.text_address_2 = view.findViewById(R.id.text_address_2);
            holder.text_address_3 = view.findViewById(R.id.text_address_3);

            holder.image_top_1 = view.findViewById(R.id.image_top_1);
            holder.image_top_2 = view.findViewById(R.id.image_top_2);
            holder.image_top_3 = view.findViewById(R.id.image_top_3);

            holder.text_browse_1 = view.findViewById(R.id.text_browse_1);
            holder.text_browse_2 = view.findViewById(R.id.text_browse_2);
            holder.text_browse_3 = view.findViewById(R.id.text_browse_3);

            holder.image_picture_1 = view.findViewById(R.id.image_picture_1);
            holder.image_picture_2 = view.findViewById(R.id.image_picture_2);
            holder.image_picture_3 = view.findViewById(R.id.image_picture_3);
            holder.image_picture_4 = view.findViewById(R.id.image_picture_4);

            holder.image_type1 = view.findViewById(R.id.image_type1);
            holder.image_type2 = view.findViewById(R.id.image_type2);
            holder.image_type3 = view.findViewById(R.id.image_type3);

            holder.text_time_1 = view.findViewById(R.id.text_time_1);
            holder.text_time_2 = view.findViewById(R.id.text_time_2);
            holder.text_time_3 = view.findViewById(R.id.text_time_3);

            holder.layout_total = view.findViewById(R.id.layout_total);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ViewHolder finalHolder = holder;

        // Binding runs on every call, new or recycled, so all per-item state has to be set inside
        // ViewContext.
        ViewContext(finalHolder, list.get(position), position);

        return view;
    }

    /**
     * Shows exactly one of layout_1, layout_2 or layout_3 per item and fills only that one's
     * views. A null or empty gallery list uses layout_1, one entry uses layout_2 with
     * image_picture_1, two entries use layout_3 with image_picture_2 and 3 and clear
     * image_picture_4, and three or more fill image_picture_2 to 4 from the first three entries.
     */
    private void ViewContext(final ViewHolder holder, final HomeGgListBean.ListBean listBean, int position) {
        // The type icons are reset to visible with the sy45 image on every bind, so every row
        // shows the same icon whichever row its views came from.
        holder.image_type1.setVisibility(View.VISIBLE);
        holder.image_type2.setVisibility(View.VISIBLE);
        holder.image_type3.setVisibility(View.VISIBLE);

        holder.image_type1.setImageResource(R.mipmap.sy45);
        holder.image_type2.setImageResource(R.mipmap.sy45);
        holder.image_type3.setImageResource(R.mipmap.sy45);

        if (listBean.getGetGalleryCorrelationList() == null || listBean.getGetGalleryCorrelationList().size() == 0) {

            holder.layout_1.setVisibility(View.VISIBLE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);

            // The update date is turned into text by concatenation before it reaches TimeUtil. The
            // same call repeats in each branch so that only the visible layout's time view is
            // filled.
            String time = new TimeUtil().getTimeDifference2("" + listBean.getGetAdList().getUpdateDate(),systemDate);
            holder.text_time_1.setText("" + time);

            holder.text_title_01.setText(listBean.getGetAdList().getSubject());
            holder.text_content_1.setText(listBean.getGetAdList().getIntroduction());
            holder.text_address_1.setText(listBean.getGetAdList().getAreaName());

            // Only an enabled value of exactly 1 shows the top marker. Any other value hides it,
            // which also clears a marker left on a recycled row.
            if (listBean.getGetAdList().getEnabled() == 1) {
                holder.image_top_1.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_1.setVisibility(View.GONE);
            }

            holder.text_browse_1.setText("" + listBean.getGetAdList().getReadCount());

            // getLineCount is only meaningful once the TextView has been laid out, so the check is
            // posted to run after layout. A one-line title leaves room for the introduction; a
            // longer title hides it.
            holder.text_title_01.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.text_title_01.getLineCount() == 1) {
                        holder.text_content_1.setVisibility(View.VISIBLE);
                    } else {
                        holder.text_content_1.setVisibility(View.GONE);
                    }
                }
            });
        } else if (listBean.getGetGalleryCorrelationList().size() == 1) {

            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.VISIBLE);
            holder.layout_3.setVisibility(View.GONE);

            String time = new TimeUtil().getTimeDifference2("" + listBean.getGetAdList().getUpdateDate(),systemDate);
            holder.text_time_2.setText("" + time);

            holder.text_title_02.setText(listBean.getGetAdList().getSubject());
            holder.text_content_2.setText(listBean.getGetAdList().getIntroduction());
            holder.text_address_2.setText(listBean.getGetAdList().getAreaName());

            if (listBean.getGetAdList().getEnabled() == 1) {
                holder.image_top_2.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_2.setVisibility(View.GONE);
            }

            holder.text_browse_2.setText("" + listBean.getGetAdList().getReadCount());

            holder.text_title_02.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.text_title_02.getLineCount() == 1) {
                        holder.text_content_2.setVisibility(View.VISIBLE);
                    } else {
                        holder.text_content_2.setVisibility(View.GONE);
                    }
                }
            });

            // Thumbnail url example: "x/y.mp4" gives Urls.url + "x/y-thumb.mp4", and the replace
            // then makes it "x/y-thumb.jpg". A jpg urn such as "x/y.jpg" gives "x/y-thumb.jpg"
            // directly. The urn is split at its last dot.
            String[] str_temp=listBean.getGetGalleryCorrelationList().get(0).getUrn().split("\\.(?=[^.]*$)");
            // Each urn must contain a dot. Without one, split returns a single element and
            // str_temp[1] throws ArrayIndexOutOfBoundsException.
            String strUrl=Urls.url+str_temp[0]+"-thumb."+str_temp[1];
            Glide.with(mContext)
                    .load(strUrl.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img)
                    .into(holder.image_picture_1);

        } else {
            // Reached only when the gallery list has two or more entries, since null, empty and
            // single-entry lists are handled above. This layout has no introduction view.
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.VISIBLE);

            String time = new TimeUtil().getTimeDifference2("" + listBean.getGetAdList().getUpdateDate(),systemDate);
            holder.text_time_3.setText("" + time);

            holder.text_title_03.setText(listBean.getGetAdList().getSubject());
            holder.text_address_3.setText(listBean.getGetAdList().getAreaName());

            if (listBean.getGetAdList().getEnabled() == 1) {
                holder.image_top_3.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_3.setVisibility(View.GONE);
            }

            holder.text_browse_3.setText("" + listBean.getGetAdList().getReadCount());

            // The first entry's thumbnail is built as in the one-entry case. For example,
            // "p/a.jpg" gives Urls.url + "p/a-thumb.jpg".
            String[] str_temp=listBean.getGetGalleryCorrelationList().get(0).getUrn().split("\\.(?=[^.]*$)");
            String strUrl=Urls.url+str_temp[0]+"-thumb."+str_temp[1];

            Glide.with(mContext)
                    .load(strUrl.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img)
                    .into(holder.image_picture_2);

            // With exactly two entries, the second entry fills image_picture_3.
            if (listBean.getGetGalleryCorrelationList().size() == 2) {
                String[] str_temp1=listBean.getGetGalleryCorrelationList().get(1).getUrn().split("\\.(?=[^.]*$)");
                String strUrl1=Urls.url+str_temp1[0]+"-thumb."+str_temp1[1];

                Glide.with(mContext)
                        .load(strUrl1.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img)
                        .into(holder.image_picture_3);
                // Loading null makes Glide clear image_picture_4, so a recycled row that showed a
                // third picture does not keep it.
                Glide.with(mContext)
                        .load((String) null)
                        .into(holder.image_picture_4);

            } else if (listBean.getGetGalleryCorrelationList().size() > 2) {
                String[] str_temp1=listBean.getGetGalleryCorrelationList().get(1).getUrn().split("\\.(?=[^.]*$)");
                String strUrl1=Urls.url+str_temp1[0]+"-thumb."+str_temp1[1];
                Glide.with(mContext)
                        .load(strUrl1.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img)
                        .into(holder.image_picture_3);
                String[] str_temp2=listBean.getGetGalleryCorrelationList().get(2).getUrn().split("\\.(?=[^.]*$)");
                String strUrl2=Urls.url+str_temp2[0]+"-thumb."+str_temp2[1];
                Glide.with(mContext)
                        .load(strUrl2.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img)
                        .into(holder.image_picture_4);
            }
        }

        // The listener is replaced on every bind, so the captured listBean always matches the item
        // now shown in this row.
        holder.layout_total.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // saId is read when the row is tapped, not when it is bound, so its value at click
                // time decides between the LoginDialog and the detail screen.
                if(MainActivity.saId.equals("-1"))
                {
                    Dialog dialog = new LoginDialog(mContext,R.style.dialog);
                    dialog.show();
                }else
                {
                    Intent intent = new Intent();
                    // Each extra is turned into a String by appending "". A null area name or
                    // businessType therefore arrives as the text "null".
                    intent.putExtra("adID", listBean.getGetAdList().getId() + "");
                    intent.putExtra("AreaName", listBean.getGetAdList().getAreaName() + "");
                    intent.putExtra("businessType",businessType+ "");
                    intent.setClass(mContext, OrderContentActivity3.class);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Caches a row's views after first inflation. Fields with a 1, 2 or 3 suffix are used only by
     * the matching layout branch in ViewContext, while image_type1 to 3 and layout_total are used
     * on every bind.
     */
    private class ViewHolder {
        private RelativeLayout layout_1;
        private LinearLayout layout_2;
        private LinearLayout layout_3;

        private TextView text_title_01;
        private TextView text_title_02;
        private TextView text_title_03;

        private TextView text_content_1;
        private TextView text_content_2;

        private TextView text_address_1;
        private TextView text_address_2;
        private TextView text_address_3;

        private ImageView image_top_1;
        private ImageView image_top_2;
        private ImageView image_top_3;

        private TextView text_browse_1;
        private TextView text_browse_2;
        private TextView text_browse_3;

        private ImageView image_picture_1;
        private ImageView image_picture_2;
        private ImageView image_picture_3;
        private ImageView image_picture_4;

        private ImageView image_type1;
        private ImageView image_type2;
        private ImageView image_type3;

        private TextView text_time_1;
        private TextView text_time_2;
        private TextView text_time_3;

        private LinearLayout layout_total;
    }

}
