/*
 * Binds a list of team members to rows that show each member's name, avatar and role badge, using
 * the caller's Activity to inflate layouts. getView looks up each member's profile by account
 * through the NIM UserService and picks a badge from the member type. It can also drop an entry
 * from the shared list while drawing. A separate admin layout is chosen by the isSelfAdmin flag
 * passed at construction.
 */
package com.garnedor.mep.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class TeamMembersAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, so a removal in getView also changes the caller's list.
     */
    private List<TeamMember> list;

    private Activity activity;
    private boolean isSelfAdmin=false;
    public TeamMembersAdapter(List<TeamMember> list, Activity activity1, boolean isSelfAdmin) {
        this.list = list;
        this.activity = activity1;
        this.isSelfAdmin = isSelfAdmin;
    }

    public int getCount() {
        // Both branches give the list size, so positions run from 0 to size-1 whatever isSelfAdmin
        // is.
        return isSelfAdmin ? list.size() : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * Inflates a new row on every call and ignores convertView, so visibility changes such as
     * hiding the badge never carry over to another row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view ;
        if (isSelfAdmin && position == list.size()) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_team_self_admin, null);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_team_menbers, null);
            TextView text_member_name = (TextView) view.findViewById(R.id.item_team_menbers_name);
            HeadImageView headImageView_member_icon = (HeadImageView) view.findViewById(R.id.item_team_menbers_icon);
            ImageView imageView_member_identity =  (ImageView) view.findViewById(R.id.item_team_menbers_identity);
            // The member's account is the key for the profile whose name and avatar fill the row.
            UserService userService = NIMClient.getService(UserService.class);
            NimUserInfo user = userService.getUserInfo(list.get(position).getAccount());
            text_member_name.setText(user.getName());
            headImageView_member_icon.loadAvatar(user.getAvatar());

            // Manager and Owner each get their own badge image; any other type hides the badge
            // view entirely.
            if (list.get(position).getType()== TeamMemberType.Manager){
                imageView_member_identity.setBackground(activity.getResources().getDrawable(R.mipmap.qun16));
            }else if (list.get(position).getType()== TeamMemberType.Owner){
                imageView_member_identity.setBackground(activity.getResources().getDrawable(R.mipmap.qun15));
            }else {
                imageView_member_identity.setVisibility(View.GONE);
            }

            // 去除自己
            if (list.get(position).equals(MyCache.getAccount())) {
                list.remove(position);
            }
        }
        return view;

    }

    public void onClick(View v) {
    }
}
