/*
 * Binds mineRecyclerItem entries to menu rows in a RecyclerView, putting each item's image either
 * in the left icon or in the right-hand arrow slot depending on mode. Clicks go to the optional
 * OnItemClickListener set after construction, along with the row's current adapter position.
 */
package com.garnedor.mep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.Bean.mineRecyclerItem;
import com.garnedor.mep.R;

import java.util.List;

/**
 * 我的页面、系统设置、推广服务的菜单列表。
 * mode为"setting"时图标放在右边当箭头，其他("mine"/"service")图标在左边。
 */
public class mineRecyclerAdapter extends RecyclerView.Adapter<mineRecyclerAdapter.ViewHolder> {
    private List<mineRecyclerItem> list;
    private String mode;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public mineRecyclerAdapter(List<mineRecyclerItem> list, String mode) {
        this.list = list;
        // Only the exact string "setting" changes the layout; null or any other value takes the
        // left-icon branch.
        this.mode = mode;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        mineRecyclerItem item = list.get(position);
        holder.name.setText(item.getName());
        if ("setting".equals(mode)) {
            // In setting mode the item's image goes into the arrow view instead; in other modes
            // the arrow view is left as the layout gives it.
            holder.icon.setVisibility(View.GONE);
            holder.arrow.setImageResource(item.getImgRes());
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getImgRes());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored. The position is read at click time, so
                // it follows moved items; it can be RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Finds the three views once per created row, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView arrow;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            name = (TextView) itemView.findViewById(R.id.item_name);
            arrow = (ImageView) itemView.findViewById(R.id.item_arrow);
        }
    }
}
