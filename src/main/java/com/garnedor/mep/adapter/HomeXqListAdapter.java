/*
 * Binds service entries into home-list rows and picks one of three row layouts from the size of
 * each entry's gallery list: none or null gives the text-only layout_1, one item gives layout_2
 * with one thumbnail, and two or more give layout_3 with up to three thumbnails. getView inflates
 * a row once, caches its views in a ViewHolder stored as the row's tag, then hands the holder and
 * entry to ViewContext, which fills every part the chosen layout uses. Each row's age label is
 * measured against the systemDate given to the constructor. Tapping a row either opens a
 * LoginDialog or starts OrderContentActivity2, depending on MainActivity.saId.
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
import com.garnedor.mep.Bean.HomeXqListBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.singleClass.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list object itself rather than a copy, so later changes to that
 * list show up the next time the list view asks for counts or rows.
 */
public class HomeXqListAdapter extends BaseAdapter {
    private List<HomeXqListBean.ListBean> list;
    private Context mContext;
    /**
     * Set only in the constructor, so every row's elapsed-time text is computed against this one
     * reference value.
     */
    private String systemDate;

    public HomeXqListAdapter(Context context, ArrayList<HomeXqListBean.ListBean> ordeList,String systemDate) {
        this.mContext = context;
        this.list = ordeList;
        this.systemDate = systemDate;
    }

    @Override
    public int getCount() {
        // The list must not be null, or this throws as soon as the list view asks for a count.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // below run only once for each newly inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_list, null);
            viewHolder = new ViewHolder();
            viewHolder.layout_1 = convertView.findViewById(R.id.layout_1);
            viewHolder.layout_2 = convertView.findViewById(R.id.layout_2);
            viewHolder.layout_3 = convertView.findViewById(R.id.layout_3);
            viewHolder.text_title_01 = convertView.findViewById(R.id.text_title_01);
            viewHolder.text_title_02 = convertView.findViewById(R.id.text_title_02);
            viewHolder.text_title_03 = convertView.findViewById(R.id.text_title_03);
            viewHolder.text_content_1 = convertView.findViewById(R.id.text_content_1);
            viewHolder.text_content_2 = convertView.findViewById(R.id.text_content_2);
            viewHolder.text_address_1 = convertView.findViewById(R.id.text_address_1);
            viewHolder.text_address_2 = convertView.findViewById(R.id.text_address_2);
            viewHolder.text_address_3 = convertView.findViewById(R.id.text_address_3);
            viewHolder.image_top_1 = convertView.findViewById(R.id.image_top_1);
            viewHolder.image_top_2 = convertView.findViewById(R.id.image_top_2);
            viewHolder.image_top_3 = convertView.findViewById(R.id.image_top_3);
            viewHolder.text_browse_1 = convertView.findViewById(R.id.text_browse_1);
             viewHolder.text_browse_2 = convertView.findViewById(R.id.text_browse_2);
            viewHolder.text_browse_3 = convertView.findViewById(R.id.text_browse_3);
            viewHolder.image_picture_1 = convertView.findViewById(R.id.image_picture_1);
            viewHolder.image_picture_2 = convertView.findViewById(R.id.image_picture_2);
            viewHolder.image_picture_3 = convertView.findViewById(R.id.image_picture_3);
            viewHolder.image_picture_4 = convertView.findViewById(R.id.image_picture_4);
            viewHolder.image_type1 = convertView.findViewById(R.id.image_type1);
            viewHolder.image_type2 = convertView.findViewById(R.id.image_type2);
            viewHolder.image_type3 = convertView.findViewById(R.id.image_type3);
            viewHolder.text_time_1 = convertView.findViewById(R.id.text_time_1);
               viewHolder.text_time_2 = convertView.findViewById(R.id.text_time_2);
            viewHolder.text_time_3 = convertView.findViewById(R.id.text_time_3);
            viewHolder.layout_total = convertView.findViewById(R.id.layout_total);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ViewHolder holder = viewHolder;
        // Because rows are recycled, ViewContext must set every view its chosen layout uses;
        // anything it skips keeps whatever an earlier entry put there.
        ViewContext(holder, list.get(position), position);
        return convertView;
    }


    /**
     * getGetServiceList() is read in every branch and must not be null. Worked example of the
     * branch choice: a gallery size of 0 gives layout_1, 1 gives layout_2, and 5 gives layout_3,
     * where only items 0 to 2 are shown.
     */
    private void ViewContext(final ViewHolder holder, final HomeXqListBean.ListBean listBean, int position) {
        // The three type icons are reset to visible with the same image on every bind, so no row
        // keeps a different state from an entry it showed before.
        holder.image_type1.setVisibility(View.VISIBLE);
        holder.image_type2.setVisibility(View.VISIBLE);
        holder.image_type3.setVisibility(View.VISIBLE);
        holder.image_type1.setImageResource(R.mipmap.sy44);
        holder.image_type2.setImageResource(R.mipmap.sy44);
        holder.image_type3.setImageResource(R.mipmap.sy44);
        // The null test comes first so that size() is never called on a null list.
        if (listBean.getGetGalleryCorrelationList()==null||listBean.getGetGalleryCorrelationList().size() == 0) {
            holder.layout_1.setVisibility(View.VISIBLE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);

            TimeUtil util=new TimeUtil();
            // Appending "" turns the update date into its string form, which turns a null
            // reference into the text "null", before it is compared with systemDate.
            String time=util.getTimeDifference2(listBean.getGetServiceList().getUpdateDate()+"",systemDate);
            holder.text_time_1.setText(time+"");
            holder.text_title_01.setText(listBean.getGetServiceList().getSubject());
            holder.text_content_1.setText(listBean.getGetServiceList().getIntroduction());
            holder.text_address_1.setText(listBean.getGetServiceList().getAreaName());
            // Only the value 1 shows the top badge; any other value hides it. Both cases are set
            // so that a recycled row does not keep the badge from an earlier entry.
            if (listBean.getGetServiceList().getEnabled() == 1) {
                holder.image_top_1.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_1.setVisibility(View.GONE);
            }
            holder.text_browse_1.setText(listBean.getGetServiceList().getReadCount()+"");
            // The check is posted so it runs after layout, when getLineCount reflects how the
            // title actually wraps. The introduction stays visible only when the title fits on one
            // line.
            holder.text_title_01.post(new Runnable() {
                @Override
                public void run() {
                    int lineCont;
                    lineCont = holder.text_title_01.getLineCount();
                    // 一共有多少行的代码
                    if (lineCont == 1) {
                        holder.text_content_1.setVisibility(View.VISIBLE);
                    } else {
                        holder.text_content_1.setVisibility(View.GONE);
                    }
                }
            });

        } else if ((listBean.getGetGalleryCorrelationList().size() == 1)){
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.VISIBLE);
            holder.layout_3.setVisibility(View.GONE);
            TimeUtil util=new TimeUtil();
            String time=util.getTimeDifference2(listBean.getGetServiceList().getUpdateDate()+"",systemDate);
            holder.text_time_2.setText(time+"");
            holder.text_title_02.setText(listBean.getGetServiceList().getSubject());
            holder.text_content_2.setText(listBean.getGetServiceList().getIntroduction());
            holder.text_address_2.setText(listBean.getGetServiceList().getAreaName());
            if (listBean.getGetServiceList().getEnabled() == 1) {
                holder.image_top_2.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_2.setVisibility(View.GONE);
            }
            holder.text_browse_2.setText(listBean.getGetServiceList().getReadCount()+"");
            // The same one-line title rule as in layout_1 applies to this layout's introduction.
            holder.text_title_02.post(new Runnable() {
                @Override
                public void run() {
                    int lineCont;
                    lineCont = holder.text_title_02.getLineCount();
                    // 一共有多少行的代码
                    if (lineCont == 1) {
                        holder.text_content_2.setVisibility(View.VISIBLE);
                    } else {
                        holder.text_content_2.setVisibility(View.GONE);
                    }
                }
            });
            // The urn must contain at least one dot and is split at the last one; with no dot,
            // index 1 does not exist and this throws.
            // Example: "a/b.mp4" becomes Urls.url + "a/b-thumb.mp4", which the next line loads as
            // "a/b-thumb.jpg".
            String[] str_temp = listBean.getGetGalleryCorrelationList().get(0).getUrn().split("\\.(?=[^.]*$)");
            String strUrl = Urls.url + str_temp[0]  + "-thumb."+str_temp[1];
            Glide.with(mContext).load(strUrl.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_1);

        }else{
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.VISIBLE);
            TimeUtil util=new TimeUtil();
            String time=util.getTimeDifference2(listBean.getGetServiceList().getUpdateDate()+"",systemDate);
            holder.text_time_3.setText(time+"");
            holder.text_title_03.setText(listBean.getGetServiceList().getSubject());
            holder.text_address_3.setText(listBean.getGetServiceList().getAreaName());
            if (listBean.getGetServiceList().getEnabled() == 1) {
                holder.image_top_3.setVisibility(View.VISIBLE);
            } else {
                holder.image_top_3.setVisibility(View.GONE);
            }
            holder.text_browse_3.setText(listBean.getGetServiceList().getReadCount()+"");
            // Item 0 always fills image_picture_2 here, using the same urn-to-thumbnail rule as
            // the one-item branch, so its urn also needs a dot.
            String[] str_temp = listBean.getGetGalleryCorrelationList().get(0).getUrn().split("\\.(?=[^.]*$)");
            String strUrl0 = Urls.url + str_temp[0] + "-thumb."+str_temp[1];
            Glide.with(mContext).load(strUrl0.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_2);

            // With exactly two items, image_picture_4 is made INVISIBLE rather than GONE, so it
            // still takes up space and the row keeps its width.
            if (listBean.getGetGalleryCorrelationList().size()==2){
                String[] str_temp1 = listBean.getGetGalleryCorrelationList().get(1).getUrn().split("\\.(?=[^.]*$)");
                String strUrl1 = Urls.url + str_temp1[0] + "-thumb."+str_temp1[1];
                Glide.with(mContext).load(strUrl1.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_3);
                holder.image_picture_4.setVisibility(View.INVISIBLE);
            }else if (listBean.getGetGalleryCorrelationList().size()>2){
                holder.image_picture_4.setVisibility(View.VISIBLE);
                String[] str_temp1 = listBean.getGetGalleryCorrelationList().get(1).getUrn().split("\\.(?=[^.]*$)");
                String strUrl1 = Urls.url + str_temp1[0] + "-thumb."+str_temp1[1];
                Glide.with(mContext).load(strUrl1.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_3);
                String[] str_temp2 = listBean.getGetGalleryCorrelationList().get(2).getUrn().split("\\.(?=[^.]*$)");
                String strUrl2 = Urls.url + str_temp2[0] + "-thumb."+str_temp2[1];
                Glide.with(mContext).load(strUrl2.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_4);
            }
        }
        // The listener is replaced on every bind because it captures listBean, so a tap on a
        // recycled row opens the entry currently bound to it and not an earlier one.
        holder.layout_total.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // saId must not be null here. The value "-1" opens the login dialog instead of
                // navigating.
                if (MainActivity.saId.equals("-1")){
                    final Dialog dialog = new LoginDialog(mContext, R.style.dialog);
                    dialog.show();
                }else {
                    Intent intent = new Intent();
                    // Both extras are passed as strings by concatenation, so a null area name
                    // arrives as the text "null".
                    intent.putExtra("sID", "" + listBean.getGetServiceList().getId());
                    intent.putExtra("AreaName", "" + listBean.getGetServiceList().getAreaName());
                    intent.setClass(mContext, OrderContentActivity2.class);
                    mContext.startActivity(intent);
                }
            }
        });

    }
    /**
     * Each field holds a view looked up once in getView. The field types must match the view
     * classes in item_home_list, because findViewById casts to the declared type and a mismatch
     * throws ClassCastException when the row is inflated.
     */
    private class ViewHolder{
        LinearLayout layout_2,layout_3,layout_total;
        RelativeLayout layout_1;
        TextView text_title_01,text_title_02,text_title_03,text_content_1,text_content_2
                ,text_address_1,text_address_3,text_address_2
                ,text_browse_1,text_browse_2,text_browse_3
                ,text_time_1,text_time_2,text_time_3;
        ImageView image_top_1,image_top_2,image_top_3,
                image_picture_1,image_picture_2,image_picture_3,image_picture_4,
                image_type1,image_type2,image_type3;

    }

}
