/*
 * Shows label strings as selectable chips and keeps the selection as positions in the static list
 * LabelActivity.linshiLabel. Each bind paints a chip as selected or unselected by looking for its
 * position in that list. A tap on the chip toggles that position and calls notifyDataSetChanged,
 * so every chip is redrawn. New picks are capped so that linshiLabel plus checkedLabels2 stays
 * under ten. Taps on the item view outside the chip go to an optional OnItemClickListener, with
 * the position taken from the view's tag.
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
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.LabelActivity;

import java.util.ArrayList;
import java.util.List;

public class LabelRecyclerAdapter extends RecyclerView.Adapter<LabelRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<String> items = new ArrayList<>();
    private List<String> items2 = new ArrayList<>();

    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * These static fields are shared by every instance and outlive any single adapter; of them,
     * only checkedLabels2 is read here, as part of the ten-label limit.
     */
    public static Boolean[] status;

    public static List<String> checkedLabels = new ArrayList<>();
    public static List<String> checkedLabels2 = new ArrayList<>();
    public static List<Integer> checkedPosition = new ArrayList<>();

    // 定义超类引用,控制接口回调
    private OnItemClickListener mOnItemClickListener = null;

    public LabelRecyclerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;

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
            // The tag is set to the bound position in onBindViewHolder, so the cast to int relies
            // on that bind having run first.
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
        Log.i("mep_log", "适配器刷新了");
        // With recycling off, each holder is bound once rather than reused, so the colors below
        // start from the layout's defaults.
        holder.setIsRecyclable(false);  //防止复用，重绘控件
        holder.close_label.setVisibility(View.INVISIBLE);
        // The loop stops at the first match and applies the selected style; each non-matching
        // entry before it applies the unselected style. If linshiLabel is empty, the loop does
        // nothing and the chip keeps the colors from label_list_layout.
        for (int i = 0; i < LabelActivity.linshiLabel.size(); i++) {
            if (LabelActivity.linshiLabel.get(i) == position) { //说明该位置的标签被选中
                holder.label.setTextColor(context.getResources().getColor(R.color.text_white));
                holder.label.setBackgroundResource(R.drawable.label_drawble2);
                break;
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.label.setBackgroundResource(R.drawable.label_drawable);
            }
        }
        holder.label.setText(items.get(position));

        // A one-element array lets the anonymous listener write the flag; a new one is made on
        // every bind.
        final boolean[] isExisted = {false};
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中的时候进行增加
                //先判断新增的标签和固定标签加起来是否达到10
                for (int i = 0; i < LabelActivity.linshiLabel.size(); i++) {
                    if (LabelActivity.linshiLabel.get(i) == position) { //该位置已经包含了
                        isExisted[0] = true;
                        // remove(i) removes by index, the slot of the matching entry, not by
                        // value.
                        LabelActivity.linshiLabel.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
                if (!isExisted[0]) {
                    // For example, 7 selected plus 2 in checkedLabels2 makes 9, so the position is
                    // added; 8 plus 2 makes 10, so only the toast appears.
                    if ((LabelActivity.linshiLabel.size() + checkedLabels2.size()) < 10) {
                        LabelActivity.linshiLabel.add(position);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "您只能选择十个标签", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Read back in onClick to report which position the tapped item view holds.
        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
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


    public List<String> getItems2() {

        // Returns the adapter's own second list, which starts empty.
        return items2;
    }

    public List<String> getItems() {
        return items;
    }
}
