/*
 * Renders notification messages as list rows, each showing a time, a title and content, plus
 * optional markers chosen from the item's correlation type, read flag and title. Time text is
 * built through PushReceiver's formatting helpers and is shortened for messages from the current
 * day.
 */
package com.garnedor.mep.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.Bean.messageRecyclerItem;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.customView.PushReceiver;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class messageRecyclerAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, which may be null; getCount then reports no rows.
     */
    private List<messageRecyclerItem> list = new ArrayList<>();

    public messageRecyclerAdapter(List<messageRecyclerItem> list) {
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call through the application context, leaving convertView
     * unused.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(MyApplication.getContextObject()).inflate(R.layout.message_listlayout, null);
        TextView date = (TextView) view.findViewById(R.id.date);
        AutoRelativeLayout enter = (AutoRelativeLayout) view.findViewById(R.id.enter);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        ImageView see_more = (ImageView) view.findViewById(R.id.see_more);
        TextView read = (TextView) view.findViewById(R.id.read);

        String times = "";
        // Compares the day of the message stamp with the day of the current millisecond clock,
        // both passed as strings. On the same day only the second space-separated token of the
        // full stamp is shown; otherwise the full stamp is shown.
        if (PushReceiver.stampToDay(list.get(position).getTime()).equals(PushReceiver.stampToDay("" + System.currentTimeMillis()))) {
            times = PushReceiver.stampToSecond(list.get(position).getTime()).split(" ")[1];
        } else {
            times = PushReceiver.stampToSecond(list.get(position).getTime());
        }
        // Type "8" shows the enter area, any other type except "0" shows the see-more arrow, and
        // "0" shows neither.
        if (list.get(position).getCorrelationTypeId().equals("8")) {
            enter.setVisibility(View.VISIBLE);
        } else if (!list.get(position).getCorrelationTypeId().equals("0")) {
            see_more.setVisibility(View.VISIBLE);
        }
        time.setText(times);
        title.setText(list.get(position).getTitle());
        // Only the group-join success and failure reminders show the extra date line, filled with
        // the day of the message stamp.
        if (list.get(position).getTitle().equals("入群成功提醒") || list.get(position).getTitle().equals("入群失败提醒")) {
            date.setVisibility(View.VISIBLE);
            date.setText(PushReceiver.stampToDay(list.get(position).getTime()));
        }
        content.setText(list.get(position).getContent());
        // The unread marker appears only for types 3 through 8 whose read flag is "0"; every other
        // type never shows it.
        if ((list.get(position).getCorrelationTypeId().equals("3") || list.get(position).getCorrelationTypeId().equals("4") ||
                list.get(position).getCorrelationTypeId().equals("5") || list.get(position).getCorrelationTypeId().equals("6")
                || list.get(position).getCorrelationTypeId().equals("7") || list.get(position).getCorrelationTypeId().equals("8")) && list.get(position).getReadFlag().equals("0")) {
            read.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
