/*
 * Lists GroupMemberBean friends for sharing, each row showing a name, an avatar loaded from the
 * icon URL and a choose marker. Which rows are chosen is not kept here. Instead, getView asks the
 * ListView passed to the constructor whether the row is checked, and sets the marker's background
 * to choose_true or choose_false. The background therefore changes only when getView runs again
 * for that row.
 */
package com.garnedor.mep.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.test.GroupMemberBean;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class ShareFriendAdapter extends BaseAdapter {
    private List<GroupMemberBean> list;
    private Activity activity;
    /**
     * Used only for isItemChecked. Positions are passed to it unchanged, so it is expected to be
     * the ListView this adapter feeds.
     */
    private ListView listView;
    public ShareFriendAdapter(Activity activity,List<GroupMemberBean > list,ListView listView){
        this.activity=activity;
        this.list=list;
        this.listView=listView;
    }

    @Override
    public int getCount() {
        return list.size();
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
        // A new row is inflated on every call and convertView is ignored, so no view state carries
        // over from one row to another.
        View view= LayoutInflater.from(activity).inflate(R.layout.item_activity_share_friend,null);
        TextView friendName=view.findViewById(R.id.item_activity_share_friend_name);//用户昵称
        ImageView choose=view.findViewById(R.id.item_activity_share_friend_choose);
        HeadImageView friendIcon= view.findViewById(R.id.item_activity_share_friend_icon);
        CheckBox checkBox=view.findViewById(R.id.checkbox);
        friendName.setText(list.get(position).getName());
        friendIcon.loadAvatar(list.get(position).getIconURL());
        // The layout's CheckBox is hidden; the background of the choose image shows the chosen
        // state instead.
        checkBox.setVisibility(View.GONE);//把CheckBox隐藏了
        updateBackground(position,choose);
        return view;
    }
    //更新控件的state状态
    private void updateBackground(int position,View view){
        if(listView.isItemChecked(position)){
            view.setBackground(activity.getResources().getDrawable(R.drawable.choose_true));
            Log.i("mep_log","控件开启");
        }else{
            view.setBackground(activity.getResources().getDrawable(R.drawable.choose_false));
            Log.i("mep_log","控件关闭");
        }
    }
}
