/*
 * Adapts ZuixinBean items to rows with an image, title, location and time, loading each image with
 * Glide from Urls.url joined to the item's path. The Activity passed in is used both to inflate
 * rows and as Glide's lifecycle owner, and row views are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.garnedor.mep.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.ZuixinBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;

import java.util.List;

/**
 * 我的发布列表（选择后发送到聊天中）：图片、标题、地址、时间
 */
public class MyAttentionAdapter extends BaseAdapter {
    private Activity activity;
    private List<ZuixinBean> list;

    public MyAttentionAdapter(Activity activity, List<ZuixinBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never called for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a fresh row; recycled rows take the holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.my_attention_listlayout, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.attention_image);
            holder.title = (TextView) convertView.findViewById(R.id.attention_title);
            holder.location = (TextView) convertView.findViewById(R.id.attention_location);
            holder.time = (TextView) convertView.findViewById(R.id.attention_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ZuixinBean bean = list.get(position);
        // The path is appended to Urls.url as a plain string, so getUrl must be relative to that
        // base. Because Glide gets the same ImageView on a recycled row, the new request replaces
        // the earlier one for that view, and the placeholder shows until loading ends.
        Glide.with(activity).load(Urls.url + bean.getUrl()).placeholder(R.mipmap.custom_img).into(holder.image);
        holder.title.setText(bean.getTitle());
        holder.location.setText(bean.getLocation());
        holder.time.setText(bean.getTime());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView location;
        TextView time;
    }
}
