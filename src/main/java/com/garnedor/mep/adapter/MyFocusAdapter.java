/*
 * Adapts followed-company items to rows with a round avatar, a name and a line of text, recycling
 * rows through a ViewHolder and handing avatar loading to SortAdapter.showCircleImage.
 */
package com.garnedor.mep.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.Bean.FocusItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;

import java.util.List;

/**
 * 我关注的企业：头像、企业名称、提示文字
 */
public class MyFocusAdapter extends BaseAdapter {
    private List<FocusItem> list;

    public MyFocusAdapter(List<FocusItem> list) {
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
        // Only a fresh row is inflated and looked up; recycled rows take the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.focus_user_listlayout, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.focus_head);
            holder.name = (TextView) convertView.findViewById(R.id.focus_name);
            holder.text = (TextView) convertView.findViewById(R.id.focus_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FocusItem item = list.get(position);
        //头像
        SortAdapter.showCircleImage(parent.getContext(), Urls.url + item.getUrn(), holder.head);
        holder.name.setText(item.getName());
        holder.text.setText(item.getText());
        return convertView;
    }

    class ViewHolder {
        ImageView head;
        TextView name;
        TextView text;
    }
}
