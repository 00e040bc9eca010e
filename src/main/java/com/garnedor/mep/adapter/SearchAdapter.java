/*
 * Shows a list of GroupMemberBean search results in a ListView, each row holding a name and an
 * avatar loaded by saId through the NIM HeadImageView. getView reuses convertView rows and keeps
 * their looked-up views in a viewHolder stored as the row tag. updateListView swaps in a new
 * result list and asks the ListView to redraw.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.test.GroupMemberBean;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    /**
     * Must be non-null, since getCount calls size() on it directly.
     */
    private List<GroupMemberBean> SourceDateList;
    private List<String> accounts;
    private Context context;
    public SearchAdapter(Context context, List<GroupMemberBean> SourceDateList) {
        this.context = context;
        this.SourceDateList = SourceDateList;
    }

    @Override
    public int getCount() {
        return SourceDateList.size();
    }

    @Override
    public Object getItem(int position) {
        return SourceDateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call, but for a recycled row it is replaced by the one
        // in that row's tag, so only newly inflated rows call findViewById.
        viewHolder holder = new viewHolder();
        //缓存view
        if(convertView == null) {
            //打气筒
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_search_friend_item, null);
            //缓存textview的name和头像
            holder.name = (TextView)convertView.findViewById(R.id.search_friend_name);
            holder.icon = (HeadImageView)convertView.findViewById(R.id.search_friend_icon);

            //缓存view的名字 之后找到这个view，不用下一次重新一个个的findViewByid
            convertView.setTag(holder);
        }else {
            //如果不为空，则表示已经缓存过了
            holder = (viewHolder)convertView.getTag();
        }
        //绑定数据
        holder.name.setText(SourceDateList.get(position).getName());
        Log.i("mep_log","搜索后的adapter里ID"+SourceDateList.get(position).getSaId());
        // The avatar is looked up by the member's saId, not by an icon URL.
        holder.icon.loadBuddyAvatar(SourceDateList.get(position).getSaId());
        return convertView;
    }

    public class viewHolder {
        TextView name;
        HeadImageView icon;
    }
    //刷新方法
    public void updateListView(List<GroupMemberBean> SourceDateList) {
        // The new list replaces the old reference outright. getCount, getItem and getView read it
        // from then on, and notifyDataSetChanged makes the ListView call them again.
        this.SourceDateList = SourceDateList;
        notifyDataSetChanged();
    }
}
