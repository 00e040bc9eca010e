/*
 * Shows NIM SDK team members in an adapter view, at most 20 rows. Each row shows the member's name
 * and avatar from the SDK's UserService and an identity badge: qun16 for managers and qun15 for
 * the owner. getView looks up user info by account on each call and inflates a new row every time,
 * ignoring convertView. onClick opens the DeleteMembers activity.
 */
package com.garnedor.mep.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.DeleteMembers;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

//群成员的Adapter
public class TeamInfoAdapter extends BaseAdapter implements View.OnClickListener{
    private Activity activity;
    private List<TeamMember> list;
    /**
     * Kept from the constructor, but getCount gives the same result whichever way it is set.
     */
    private boolean isSelfAdmin; //判断是不是自己是群管理员或者群主

    public TeamInfoAdapter(List<TeamMember> list, Activity activity,boolean isSelfAdmin){
        this.list=list;
        this.activity=activity;
        this.isSelfAdmin=isSelfAdmin;
    }
    @Override
    public int getCount() {
        // Both branches give min(size, 20). For example, 35 members yield 20 rows and 7 members
        // yield 7.
        return isSelfAdmin==true ? ( list.size()<20 ? list.size():20):((list.size()<20 ? list.size():20));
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
        View view=null;
        // Both branches inflate the same layout and fill the same views; only the branch for fewer
        // than 20 members also logs each member's type.
        if(list.size()<20) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_team_menbers, null);
            TextView name = (TextView) view.findViewById(R.id.item_team_menbers_name);
            HeadImageView icon = (HeadImageView) view.findViewById(R.id.item_team_menbers_icon);
            ImageView identity = (ImageView) view.findViewById(R.id.item_team_menbers_identity);
            //获取该群成员的用户信息
            NimUserInfo user= NIMClient.getService(UserService.class).getUserInfo(list.get(position).getAccount());
            name.setText(user.getName());
            icon.loadAvatar(user.getAvatar());
            if (list.get(position).getType() == TeamMemberType.Manager){
                //通过用户的角色类型来判定是否是管理员
                identity.setBackground(activity.getResources().getDrawable(R.mipmap.qun16));
                Log.i("mep_log",position+"群成员的类型"+list.get(position).getType());
            }else if(list.get(position).getType() == TeamMemberType.Owner){
                identity.setBackground(activity.getResources().getDrawable(R.mipmap.qun15));
                Log.i("mep_log",position+"群成员的类型"+list.get(position).getType());
            }else {
                // Plain members get no badge, and GONE hides the view so it takes no space in the
                // row.
                identity.setVisibility(View.GONE);
                Log.i("mep_log",position+"群成员的类型"+list.get(position).getType());//非管理员和非群主把identity隐藏
            }
        }else{
            view = LayoutInflater.from(activity).inflate(R.layout.item_team_menbers, null);
            TextView name = (TextView) view.findViewById(R.id.item_team_menbers_name);
            HeadImageView icon = (HeadImageView) view.findViewById(R.id.item_team_menbers_icon);
            ImageView identity = (ImageView) view.findViewById(R.id.item_team_menbers_identity);
            //获取该群成员的用户信息
            NimUserInfo user= NIMClient.getService(UserService.class).getUserInfo(list.get(position).getAccount());
            name.setText(user.getName());
            icon.loadAvatar(user.getAvatar());
            if (list.get(position).getType() == TeamMemberType.Manager){
                //通过用户的角色类型来判定是否是管理员
                identity.setBackground(activity.getResources().getDrawable(R.mipmap.qun16));
            }else if(list.get(position).getType() == TeamMemberType.Owner){
                identity.setBackground(activity.getResources().getDrawable(R.mipmap.qun15));
            }else {
                identity.setVisibility(View.GONE);//非管理员和非群主把identity隐藏
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // No extras are added, so DeleteMembers receives no team or member data through this
        // intent.
        Intent intent=new Intent(activity,DeleteMembers.class);
        activity.startActivity(intent);

    }
}
