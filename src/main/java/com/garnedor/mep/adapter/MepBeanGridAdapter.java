/*
 * Adapts coin package items to grid cells showing the package name, its coin count with the 脉点
 * suffix and its price after ￥, recycling cells through a ViewHolder kept in the view tag.
 */
package com.garnedor.mep.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnedor.mep.Bean.coinSetsItem;
import com.garnedor.mep.R;

import java.util.List;

/**
 * 脉点套餐格子：套餐名称、脉点数、价格
 */
public class MepBeanGridAdapter extends BaseAdapter {
    private List<coinSetsItem> list;

    public MepBeanGridAdapter(List<coinSetsItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so getItem and getView are never called for a position.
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
        // Inflation and lookups happen only for a fresh cell; recycled cells reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_bean_grid_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.bean_name);
            holder.count = (TextView) convertView.findViewById(R.id.bean_count);
            holder.price = (TextView) convertView.findViewById(R.id.bean_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        coinSetsItem item = list.get(position);
        holder.name.setText(item.getName());
        // Both values are joined into text; for example a count of 100 and a price of 30 show as
        // '100脉点' and '￥30'.
        holder.count.setText(item.getCoinCount() + "脉点");
        holder.price.setText("￥" + item.getPrice());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView count;
        TextView price;
    }
}
