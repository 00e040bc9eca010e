/*
 * Shows each tag name from a list of order tag beans as a RecyclerView row, with the row's close
 * icon always hidden. onCreateViewHolder inflates a row and makes this adapter its click listener,
 * onBindViewHolder writes the tag text and stores the row's position in the view tag, and onClick
 * reads that position back and passes it to the listener set through setOnItemClickListener.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.Bean.GgOrderDetailsBean;
import com.garnedor.mep.R;

import java.util.ArrayList;

public class MyLabelRecyclerAdapter3 extends RecyclerView.Adapter<MyLabelRecyclerAdapter3.ViewHolder> implements View.OnClickListener {


    private Context context;
    private ArrayList<GgOrderDetailsBean.TagListBean> tagListBean;
    private OnItemClickListener mOnItemClickListener = null;

    public MyLabelRecyclerAdapter3(Context context, ArrayList<GgOrderDetailsBean.TagListBean> tagListBean) {
        this.context = context;
        this.tagListBean = tagListBean;
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The cast expects the Integer position that onBindViewHolder stored in the view tag,
            // so a row must be bound before its click is reported.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView close_label;

        public ViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            close_label = (ImageView) itemView.findViewById(R.id.close_label);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_list_layout, parent, false);
        MyLabelRecyclerAdapter3.ViewHolder holder = new MyLabelRecyclerAdapter3.ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stops RecyclerView from reusing this holder for other positions, so each bound row keeps
        // its own view.
        holder.setIsRecyclable(false);
        holder.close_label.setVisibility(View.GONE);
        holder.label.setText(tagListBean.get(position).getTagName());
        // onClick reads this position to tell the listener which tag was tapped.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any tags arrive.
        return tagListBean == null ? 0 : tagListBean.size();
    }


    /**
     * Hands out the adapter's own list reference, so changes to it alter the data the adapter
     * binds from.
     */
    public ArrayList<GgOrderDetailsBean.TagListBean> getItems() {
        return tagListBean;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


}
