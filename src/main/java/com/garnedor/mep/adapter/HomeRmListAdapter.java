/*
 * Adapts a list of HomeRmListBean.ListBean items into rows of the item_home_list layout, choosing
 * one of three row layouts by how many gallery entries an item has: none gives the text-only
 * layout_1, one gives layout_2 with a single thumbnail, and two or more give layout_3 with up to
 * three thumbnails. getView inflates a row once, caches its views in a ViewHolder stored as the
 * view's tag, and passes every row to ViewContext for binding. The shared systemDate is compared
 * with each item's update date through TimeUtil to produce the time text. Tapping a row shows a
 * LoginDialog when MainActivity.saId is "-1"; otherwise it starts one of three detail activities,
 * chosen by the item's type.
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
import com.garnedor.mep.Bean.HomeRmListBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.singleClass.TimeUtil;

import java.util.ArrayList;
import java.util.List;

//热门 列表适配器
public class HomeRmListAdapter extends BaseAdapter {

    /**
     * The caller's list is assigned directly, not copied, so getCount and getItem always read the
     * caller's current contents; it must not be null, because getCount calls size on it.
     */
    private List<HomeRmListBean.ListBean> list;
    private Context mContext;
    /**
     * Reference time passed as the second argument to every getTimeDifference2 call; it stays the
     * same for all rows for the life of this adapter.
     */
    private String systemDate;

    public HomeRmListAdapter(Context context, ArrayList<HomeRmListBean.ListBean> ordeList,String systemDate){
        this.mContext=context;
        this.list=ordeList;
        this.systemDate = systemDate;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0; the click handler finds its item through the bean captured in
     * ViewContext, not through an id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means a fresh row must be inflated and every child looked up once; a
        // recycled row skips all the findViewById calls and takes its holder back from the tag.
        if (convertView == null) {

            //LayoutInflater.from(context)代替((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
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
            viewHolder.text_address_2   = convertView.findViewById(R.id.text_address_2);
            viewHolder.text_address_3   = convertView.findViewById(R.id.text_address_3);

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

            // The tag is what lets the else branch below find the holder again; the cast there
            // depends on every row having come through this branch.
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding happens on every call, for new and recycled rows alike, so ViewContext has to
        // set each view it relies on, or a recycled row would keep the previous item's state.
        ViewContext(viewHolder,list.get(position),position);

        return convertView;
    }

    /**
     * Picks the layout from the gallery size, then fills only that layout's views. The layout
     * visibilities are set in every branch, so a row that moves from one item to another never
     * shows two layouts at once. Example: sizes 0, 1, 2 and 5 give layout_1, layout_2, layout_3
     * and layout_3 respectively.
     */
    private void ViewContext(final ViewHolder holder , final HomeRmListBean.ListBean listBean, int position){

        // All three type icons are made visible on each bind, although only the icon in the
        // visible layout receives a new image.
        holder.image_type1.setVisibility(View.VISIBLE);
        holder.image_type2.setVisibility(View.VISIBLE);
        holder.image_type3.setVisibility(View.VISIBLE);

        // A null gallery and an empty gallery are treated the same way; the size check after the
        // null test is what keeps getGetGalleryCorrelation().size() from being called on null.
        if(listBean.getGetGalleryCorrelation()==null||listBean.getGetGalleryCorrelation().size()==0){

            holder.layout_1.setVisibility(View.VISIBLE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);

            // Type "3" gives sy43, "4" gives sy44 and any other value gives sy45. The same mapping
            // appears in each branch and in the click handler. getType must not be null, because
            // equals is called on it.
            if(listBean.getType().equals("3")) {
                holder.image_type1.setImageResource(R.mipmap.sy43);
            }else if(listBean.getType().equals("4")) {
                holder.image_type1.setImageResource(R.mipmap.sy44);
            }else {
                holder.image_type1.setImageResource(R.mipmap.sy45);
            }

            // Concatenating with "" turns a null update date into the text "null" before it is
            // passed to TimeUtil.
            String time = new TimeUtil().getTimeDifference2("" + listBean.getUpdateDate(),  systemDate);
            holder.text_time_1.setText("" + time);

            holder.text_title_01.setText("" + listBean.getTitle());
            holder.text_content_1.setText("" + listBean.getContext());
            holder.text_address_1.setText(listBean.getArea());

            // The pin icon is shown only for the exact value "1". A null value, the literal text
            // "null", an empty string or any other value such as "0" hides it, and because it is
            // set in both cases a recycled row never keeps the previous item's pin.
            if (listBean.getZhiding()!=null&&!listBean.getZhiding().equals("null")&&!listBean.getZhiding().equals("")) {
                if (listBean.getZhiding().equals("1")) {
                    holder.image_top_1.setVisibility(View.VISIBLE);
                } else {
                    holder.image_top_1.setVisibility(View.GONE);
                }
            }else{
                holder.image_top_1.setVisibility(View.GONE);
            }

            holder.text_browse_1.setText("" +listBean.getReadCount());

            // getLineCount reflects the wrapped title only after the TextView has been laid out,
            // so the check is posted to run after layout. A title that fits on one line leaves
            // room for the content line; a title of two or more lines hides the content.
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

        } else{

            // Exactly one gallery entry selects the single-thumbnail layout, and that entry loads
            // into image_picture_1.
            if(listBean.getGetGalleryCorrelation().size() == 1){

                holder.layout_1.setVisibility(View.GONE);
                holder.layout_2.setVisibility(View.VISIBLE);
                holder.layout_3.setVisibility(View.GONE);

                if(listBean.getType().equals("3")) {
                    holder.image_type2.setImageResource(R.mipmap.sy43);
                }else if(listBean.getType().equals("4")) {
                    holder.image_type2.setImageResource(R.mipmap.sy44);
                }else {
                    holder.image_type2.setImageResource(R.mipmap.sy45);
                }

                String time = new TimeUtil().getTimeDifference2("" +listBean.getUpdateDate(), systemDate);
                holder.text_time_2.setText("" + time);

                holder.text_title_02.setText(listBean.getTitle());

                holder.text_content_2.setText(listBean.getContext());
                holder.text_address_2.setText(listBean.getArea());

                if (listBean.getZhiding() != null&&!listBean.getZhiding().equals("null")&&!listBean.getZhiding().equals("")) {
                    if (listBean.getZhiding().equals("1")) {
                        holder.image_top_2.setVisibility(View.VISIBLE);
                    } else {
                        holder.image_top_2.setVisibility(View.GONE);
                    }
                }else{
                    holder.image_top_2.setVisibility(View.GONE);
                }
                holder.text_browse_2.setText("" + listBean.getReadCount());

                // The same deferred line-count check as for layout_1, applied to the layout_2
                // title and content.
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
                // The split takes a regex, so the dot is escaped. The urn must contain a dot, and
                // it is split at the last one. Example: "a/b.mp4"
                // becomes Urls.url + "a/b-thumb.mp4", and the replace below turns that into
                // "a/b-thumb.jpg". An image urn keeps its own extension.
                String[] str_temp = listBean.getGetGalleryCorrelation().get(0).getUrn().split("\\.(?=[^.]*$)");
                String strUrl = Urls.url + str_temp[0] + "-thumb." + str_temp[1];
                // Glide shows custom_img until the thumbnail arrives. The replace acts on the
                // whole URL, so any ".mp4" in Urls.url or the path would also be changed.
                Glide.with(mContext).load(strUrl.replace(".mp4", ".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_1);

            }else{

                // Two or more entries reach this branch. Layout_3 has no content text, so only the
                // title, area, pin, read count and thumbnails are bound.
                holder.layout_1.setVisibility(View.GONE);
                holder.layout_2.setVisibility(View.GONE);
                holder.layout_3.setVisibility(View.VISIBLE);

                if(listBean.getType().equals("3")) {
                    holder.image_type3.setImageResource(R.mipmap.sy43);
                }else if(listBean.getType().equals("4")) {
                    holder.image_type3.setImageResource(R.mipmap.sy44);
                }else {
                    holder.image_type3.setImageResource(R.mipmap.sy45);
                }

                String time = new TimeUtil().getTimeDifference2("" + listBean.getUpdateDate(), systemDate);
                holder.text_time_3.setText("" + time);

                holder.text_title_03.setText(listBean.getTitle());
                holder.text_address_3.setText(listBean.getArea());

                if (listBean.getZhiding() != null&&!listBean.getZhiding().equals("null")&&!listBean.getZhiding().equals("")) {
                    if (listBean.getZhiding().equals("1")) {
                        holder.image_top_3.setVisibility(View.VISIBLE);
                    } else {
                        holder.image_top_3.setVisibility(View.GONE);
                    }
                }else{
                    holder.image_top_3.setVisibility(View.GONE);
                }
                holder.text_browse_3.setText(""+listBean.getReadCount());

                // The first entry always goes to image_picture_2; image_picture_3 and
                // image_picture_4 depend on the count below.
                String[] str_temp = listBean.getGetGalleryCorrelation().get(0).getUrn().split("\\.(?=[^.]*$)");
                String strUrl = Urls.url +  str_temp[0] + "-thumb." + str_temp[1];
                Glide.with(mContext).load(strUrl.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_2);

                // With exactly two entries, the second fills image_picture_3 and image_picture_4
                // becomes INVISIBLE, so it keeps its space in the row while showing nothing.
                if (listBean.getGetGalleryCorrelation().size() == 2) {
                    String[] str_temp1 = listBean.getGetGalleryCorrelation().get(1).getUrn().split("\\.(?=[^.]*$)");
                    String strUrl1 = Urls.url + str_temp1[0] + "-thumb." + str_temp1[1];
                    Glide.with(mContext).load(strUrl1.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_3);
                    holder.image_picture_4.setVisibility(View.INVISIBLE);
                }else if(listBean.getGetGalleryCorrelation().size() > 2){
                    holder.image_picture_4.setVisibility(View.VISIBLE);

                    String[] str_temp1 =  listBean.getGetGalleryCorrelation().get(1).getUrn().split("\\.(?=[^.]*$)");
                    String strUrl1 =  Urls.url+str_temp1[0] + "-thumb." + str_temp1[1];
                    Glide.with(mContext).load(strUrl1.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_3);

                    String[] str_temp2 = listBean.getGetGalleryCorrelation().get(2).getUrn().split("\\.(?=[^.]*$)");
                    String strUrl2 = Urls.url +  str_temp2[0] + "-thumb." + str_temp2[1];
                    Glide.with(mContext).load(strUrl2.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img).into(holder.image_picture_4);
                }
            }
        }
        // The listener is replaced on each bind, so a recycled row's click always acts on the bean
        // bound most recently, not on the item it first showed.
        holder.layout_total.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {//多次点击无效
                // When saId equals "-1", only the login dialog appears and no Intent is built.
                if(MainActivity.saId.equals("-1")){
                    Dialog dialog = new LoginDialog(mContext,R.style.dialog);
                    dialog.show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("AreaName", "" + listBean.getArea());
                    // Type "3" sends the id as "mID" to OrderContentActivity, and "4" sends it as
                    // "sID" to OrderContentActivity2. Any other type sends it as "adID" to
                    // OrderContentActivity3, together with the raw type as "businessType"; for
                    // example, type "7" arrives there with businessType "7". Each branch puts
                    // AreaName again with the same value.
                    if (listBean.getType().equals("3")) {
                        intent.putExtra("mID", "" + listBean.getId());
                        intent.putExtra("AreaName", "" + listBean.getArea());
                        intent.setClass(mContext, OrderContentActivity.class);
                    } else if (listBean.getType().equals("4")) {
                        intent.putExtra("sID", "" + listBean.getId());
                        intent.putExtra("AreaName", "" + listBean.getArea());
                        intent.setClass(mContext, OrderContentActivity2.class);
                    } else {
                        intent.putExtra("adID", "" + listBean.getId());
                        intent.putExtra("AreaName", "" + listBean.getArea());
                        intent.putExtra("businessType", "" + listBean.getType());
                        intent.setClass(mContext, OrderContentActivity3.class);
                    }
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Holds the child views of all three layouts in one object, so a recycled row can switch
     * layouts without another lookup. The field types must match the views in item_home_list, or
     * the assignments in getView fail at runtime with a ClassCastException.
     */
    private class ViewHolder {

        RelativeLayout layout_1;
        LinearLayout   layout_2,layout_3;

        TextView text_title_01,text_title_02,text_title_03;
        /**
         * Only layout_1 and layout_2 have a content line; layout_3 shows no body text.
         */
        TextView text_content_1,text_content_2;

        TextView text_address_1,text_address_2,text_address_3;

        ImageView image_top_1,image_top_2,image_top_3;

        TextView  text_browse_1 ,text_browse_2 ,text_browse_3;
        /**
         * image_picture_1 belongs to layout_2, and image_picture_2 to image_picture_4 belong to
         * layout_3.
         */
        ImageView image_picture_1,image_picture_2,image_picture_3,image_picture_4;

        ImageView image_type1,image_type2,image_type3;

        TextView  text_time_1 ,text_time_2 ,text_time_3;

        LinearLayout layout_total;
    }

}
