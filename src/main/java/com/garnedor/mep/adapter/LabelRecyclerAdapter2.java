/*
 * Shows every string in the list as a chip in the selected style, with a close icon; tapping the
 * icon removes that string and redraws the list. The list is the one passed to the constructor, so
 * removals change the caller's list as well, and getItems returns that same list.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.customView.OnMultiClickListener;

import java.util.ArrayList;
import java.util.List;

public class LabelRecyclerAdapter2 extends RecyclerView.Adapter<LabelRecyclerAdapter2.ViewHolder> {

    private Context context;
    private List<String> items = new ArrayList<>();

    public LabelRecyclerAdapter2(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 自定义ViewHolder，返回viewHolder对象
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.i("mep_log", "绑定");
        // Holders are not reused, so each bind sets the text, colors and listener on a fresh
        // holder.
        holder.setIsRecyclable(false);
        //标签选中，改变颜色和填充
        holder.label.setTextColor(context.getResources().getColor(R.color.text_white));
        holder.label.setBackgroundResource(R.drawable.label_drawble2);
        holder.label.setText(items.get(position));
        holder.close_label.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // position is captured at bind time, and notifyDataSetChanged rebinds every row,
                // so the remaining chips get listeners with updated positions. Example: after
                // index 1 of three is removed, the old index 2 is rebound as index 1.
                items.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        // Logs the count on every call; a null list counts as zero.
        Log.i("mep_log", (items == null ? 0 : items.size()) + "@@@@@@@@@");
        return items == null ? 0 : items.size();
    }


    /**
     * 自定义ViewHolder
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView close_label;

        public ViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            close_label = (ImageView) itemView.findViewById(R.id.close_label);
        }
    }


    public List<String> getItems() {
        return items;
    }
}
