/*
 * Adapts a list of BillItem records to rows showing name, date and amount, reusing recycled row
 * views through a ViewHolder kept in the view tag.
 */
package com.garnedor.mep.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnedor.mep.Bean.BillItem;
import com.garnedor.mep.R;

import java.util.List;

/**
 * 账单列表：名称、日期、金额
 */
public class BillListAdapter extends BaseAdapter {
    private List<BillItem> list;

    public BillListAdapter(List<BillItem> list) {
        // The list is stored by reference, so changes the caller makes show after
        // notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks getItem or getView for a
        // position.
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
        // Inflation and view lookup happen only for a fresh row; a recycled row takes its holder
        // from the tag set in this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_listlayout, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.bill_name);
            holder.date = (TextView) convertView.findViewById(R.id.bill_date);
            holder.num = (TextView) convertView.findViewById(R.id.bill_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BillItem item = list.get(position);
        holder.name.setText(item.getName());
        holder.date.setText(item.getDate());
        holder.num.setText(item.getNum());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView date;
        TextView num;
    }
}
