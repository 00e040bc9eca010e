/*
 * Lists order image beans in an AdapterView, showing each as a thumbnail that Glide loads. A new
 * row is inflated only when getView gets no recycled view, and its ImageView is cached in a holder
 * tagged onto the view. ViewContext derives the thumbnail address from the bean's urn and loads it
 * into that ImageView with a placeholder.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.GgOrderDetailsBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter3 extends BaseAdapter {

    private String TAG = "OrderDetailsAdapter";
    private Context mContext;
    private List<GgOrderDetailsBean.ImageListBean> list;

    public OrderDetailsAdapter3(Context context, ArrayList<GgOrderDetailsBean.ImageListBean> ordeList) {
        this.mContext = context;
        this.list = ordeList;
    }

    @Override
    public int getCount() {
        // No null check is made, so the list given to the constructor must not be null.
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order_image, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.image_order_item);
            // Keeping the holder on the view lets recycled rows skip the findViewById lookup.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ViewHolder holder = viewHolder;
        ViewContext(holder, list.get(position), position);
        return view;
    }

    private void ViewContext(ViewHolder holder, GgOrderDetailsBean.ImageListBean listBean, int position) {
        // The lookahead matches only the last dot, so "p/q.r.jpg" splits into "p/q.r" and "jpg"
        // and becomes Urls.url + "p/q.r-thumb.jpg"; an urn with no dot leaves one element, and
        // str_temp[1] throws.
        String[] str_temp = listBean.getUrn().split("\\.(?=[^.]*$)");
        String strUrl = Urls.url + str_temp[0] + "-thumb" + "." + str_temp[1];
        Glide.with(mContext)
                .load(strUrl)
                .placeholder(R.mipmap.custom_img)
                .into(holder.imageView);
    }

    private class ViewHolder {
        private ImageView imageView;
    }
}
