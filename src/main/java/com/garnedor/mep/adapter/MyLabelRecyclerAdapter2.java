/*
 * Same read-only chip list as the order-details tag adapter, but for
 * XqOrderDetailsBean.TagListBean entries: each chip shows getTagName with its close icon hidden.
 * Every item view gets this adapter as its click listener when it is created, and its tag holds
 * the bound position. Taps pass that view and position to the listener given to
 * setOnItemClickListener, if any. getItems returns the list object passed to the constructor, not
 * a copy.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.Bean.XqOrderDetailsBean;
import com.garnedor.mep.R;

import java.util.ArrayList;

public class MyLabelRecyclerAdapter2 extends RecyclerView.Adapter<MyLabelRecyclerAdapter2.ViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<XqOrderDetailsBean.TagListBean> tagListBean;
    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 定义超类引用,控制接口回调
    private OnItemClickListener mOnItemClickListener = null;

    public MyLabelRecyclerAdapter2(Context context, ArrayList<XqOrderDetailsBean.TagListBean> tagListBean) {
        this.context = context;
        this.tagListBean = tagListBean;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * itemView创建点击事件，tag与position关联
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The cast relies on onBindViewHolder having stored the position as the tag; with no
            // listener set, the tap is ignored.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    /**
     * 自定义ViewHolder，返回viewHolder对象
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_list_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this); //超类的形式


        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Recycling is turned off for the holder, so every bind starts from a newly inflated view.
        holder.setIsRecyclable(false);  //防止复用，重绘控件
        // GONE removes the close icon from layout entirely, so the chip shrinks to the label
        // alone.
        holder.close_label.setVisibility(View.GONE);
        //对控件赋值
        holder.label.setText(tagListBean.get(position).getTagName());

        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        // A null tag list counts as zero items instead of failing.
        return tagListBean == null ? 0 : tagListBean.size();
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

    public ArrayList<XqOrderDetailsBean.TagListBean> getItems() {
        return tagListBean;
    }

}
