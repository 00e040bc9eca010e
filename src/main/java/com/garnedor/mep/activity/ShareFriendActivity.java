/*
 * Lets the user pick friends from the instant-messaging contact list and sends each picked friend
 * a custom message carrying an attachment taken from the launching intent. onCreate builds one row
 * per friend profile, swaps in aliases and binds the rows to a ListView through
 * ShareFriendAdapter. Item clicks keep a separate selection list in step with the ListView's
 * checked state and refresh the count on the finish button. Pressing finish reads the attachment,
 * sends one peer-to-peer message per selected entry and closes the screen.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.adapter.ShareFriendAdapter;
import com.garnedor.mep.attachment.CustomAttachment;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.attachment.TeamAttachment;
import com.garnedor.mep.test.GroupMemberBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareFriendActivity extends Activity implements View.OnClickListener {

    private TextView cancle, finish;
    private ListView listView;
    private ShareFriendAdapter adapter;
    /**
     * Rows shown in the ListView, one per profile returned in getFriend and in that order, so a
     * list position indexes straight into this list.
     */
    private List<GroupMemberBean> SourceDateList;
    private List<String> accounts, groupID;
    /**
     * Friends picked so far; each entry holds only the account in SaId and the row position, as a
     * string, in sortLetters, and onClick sends to every entry here.
     */
    private List<GroupMemberBean> list = new ArrayList<>();
    private String alipay;
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        // Order matters: getFriend must fill SourceDateList before the alias loop reads it, and
        // findView must set listView before the adapter is bound to it.
        getFriend();
        findView();
        // Looks up each row's friend by that row's own SaId; a friend alias, when not empty,
        // replaces the profile name.
        for (int i = 0; i < SourceDateList.size(); i++) {
            Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(SourceDateList.get(i).getSaId());
            Log.i("testuser", "遍历好友昵称==" + friend.getAlias());
            if (!TextUtils.isEmpty(friend.getAlias())) {
                SourceDateList.get(i).setName(friend.getAlias());
                Log.i("testuser", "重新添加好友名字=" + SourceDateList.get(i).getName());
            }
            Log.i("testuser", "好友名字=" + SourceDateList.get(i).getName());
        }
        adapter = new ShareFriendAdapter(this, SourceDateList, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs after the click, so updateSeletedCount reads the checked state this click
                // leaves behind.
                adapter.notifyDataSetChanged();
                updateSeletedCount();
                // A checked row adds a fresh entry for its account; an unchecked row drops every
                // entry whose account matches that row.
                if (listView.isItemChecked(position) == true) {
                    GroupMemberBean temp = new GroupMemberBean();
                    temp.setSaId(SourceDateList.get(position).getSaId());
                    temp.setSortLetters(position + "");
                    list.add(temp);

                } else if (listView.isItemChecked(position) == false) {
                    for (int i = 0; i < list.size(); i++) {
                        GroupMemberBean temp = list.get(i);
                        if (list.get(i).getSaId().equals(SourceDateList.get(position).getSaId())) {
                            list.remove(i);
                        }
                    }
                }
            }
        });
    }

    private void findView() {
        cancle = (TextView) findViewById(R.id.cancel);
        finish = (TextView) findViewById(R.id.finish);
        listView = (ListView) findViewById(R.id.activity_share_friend_list);
        cancle.setOnClickListener(this);
        finish.setOnClickListener(this);
    }

    private void getFriend() {
        accounts = new ArrayList<>();
        // The empty list made on the line above is replaced by the list the friend service
        // returns.
        accounts = NIMClient.getService(FriendService.class).getFriendAccounts();
        List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(accounts);
        SourceDateList = new ArrayList<>();
        // When no profiles come back, SourceDateList stays empty and the screen shows no rows.
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                GroupMemberBean b1 = new GroupMemberBean();
                b1.setName(users.get(i).getName());
                b1.setSaId(users.get(i).getAccount());
                b1.setIconURL(users.get(i).getAvatar());
                SourceDateList.add(b1);
                Log.i("testuser", "获取的好友名字" + SourceDateList.get(i).getName());
                Log.i("testuser", "获取的好友ID" + SourceDateList.get(i).getSaId());
            }
        }

    }

    private void updateSeletedCount() {
        // The label carries the live count, so with three rows checked it reads 完成（3）, and with
        // none it falls back to plain 完成.
        if (listView.getCheckedItemCount() > 0)
            finish.setText("完成（" + Integer.toString(listView.getCheckedItemCount()) + "）");//显示选中的个数
        else
            finish.setText("完成");
    }

    @Override
    public void onClick(View v) {
        if (v == cancle) {
            finish();
        } else if (v == finish) {
            // Pressing finish with nothing checked does nothing and leaves the screen open.
            if (listView.getCheckedItemCount() > 0) {
                groupID = new ArrayList<>();
                CustomAttachment customAttachment;
                // An "action" extra equal to "fromTeam" reads the "Order" extra as a
                // TeamAttachment; any other value, or no extra at all, reads the same extra as a
                // QueryAttachment.
                if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("fromTeam")) {
                    customAttachment = (TeamAttachment) getIntent().getSerializableExtra("Order");
                } else {
                    customAttachment = (QueryAttachment) getIntent().getSerializableExtra("Order");
                }
                // Sends one P2P custom message per selected entry, all carrying the same
                // attachment object, with false passed as sendMessage's second argument.
                for (int i = 0; i < list.size(); i++) {
                        IMMessage message = MessageBuilder.createCustomMessage(list.get(i).getSaId(), SessionTypeEnum.P2P, customAttachment);
                        NIMClient.getService(MsgService.class).sendMessage(message, false);
                }
                // The success toast appears right after the loop, without checking the result of
                // any send.
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
