/*
 * Lists the members of TeamInfoActivity.team that the current account may remove, lets the user
 * tick several, and sends one NIM removal request per ticked account without waiting between them.
 * loadMembers() fills the parallel accounts and names lists behind the adapter, and
 * deleteChecked() maps ticked row positions back to accounts. Every removal callback, success or
 * failure, calls done(), which counts count down and acts only on the last reply: it closes the
 * screen if none failed, otherwise it reloads the list.
 */
package com.garnedor.mep.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.singleClass.AddMemberToNormalGroup;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除群成员：群是 TeamInfoActivity.team。群主可选除自己外的所有成员，管理员只能选普通成员；
 * 勾选后删除，每删掉一个同样通知服务器（AddMemberToNormalGroup "Leave"）。
 */
public class DeleteMembers extends AppCompatActivity {
    private TextView back, delete;
    private ListView listView;
    private String tid;
    /**
     * Kept in the same order and length as names, so a list position maps directly to the account
     * to remove.
     */
    private List<String> accounts = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int count;//待回应的删除请求数
    /**
     * Failures in the current batch; reset together with count at the start of each delete.
     */
    private int failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_members);
        // Read from the shared static team, so TeamInfoActivity.team must be set before this
        // screen opens.
        tid = TeamInfoActivity.team.getId();
        back = (TextView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, DeleteMembers.this);
        delete = (TextView) findViewById(R.id.delete);
        listView = (ListView) findViewById(R.id.list_members);
        // Multiple-choice mode is what lets getCheckedItemPositions() report the ticked rows used
        // by deleteChecked().
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
        delete.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                deleteChecked();
            }
        });
        loadMembers();
    }

    private void loadMembers() {
        NIMClient.getService(TeamService.class).queryMemberList(tid).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> members) {
                // The first pass only finds whether the current account owns the team, because the
                // second pass needs that answer for every member, whatever the list order.
                boolean isOwner = false;
                for (TeamMember member : members) {
                    if (member.getAccount().equals(MyCache.getAccount()) && member.getType() == TeamMemberType.Owner) {
                        isOwner = true;
                    }
                }
                // Cleared in place rather than replaced, because the adapter holds this names
                // list.
                accounts.clear();
                names.clear();
                UserService userService = NIMClient.getService(UserService.class);
                for (TeamMember member : members) {
                    // The current account and the owner are never offered for removal.
                    if (member.getAccount().equals(MyCache.getAccount()) || member.getType() == TeamMemberType.Owner) {
                        continue;
                    }
                    // 管理员只能删除普通成员
                    if (!isOwner && member.getType() == TeamMemberType.Manager) {
                        continue;
                    }
                    // Uses the locally cached profile; when none exists, the account id is shown
                    // instead of a name.
                    NimUserInfo user = userService.getUserInfo(member.getAccount());
                    accounts.add(member.getAccount());
                    names.add(user != null ? user.getName() : member.getAccount());
                }
                // Ticks are cleared because the old positions would point at different members
                // once the lists change.
                listView.clearChoices();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(getApplicationContext(), "获取群成员失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    private void deleteChecked() {
        final List<String> checked = new ArrayList<>();
        // Walks accounts rather than the sparse array, so positions absent from it read as false.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < accounts.size(); i++) {
            if (positions.get(i)) {
                checked.add(accounts.get(i));
            }
        }
        if (checked.size() == 0) {
            Toast.makeText(getApplicationContext(), "请选择要删除的成员", Toast.LENGTH_SHORT).show();
            return;
        }
        // count holds the full batch size before any request is sent, so it reaches zero only
        // after every reply.
        count = checked.size();
        failed = 0;
        for (final String account : checked) {
            NIMClient.getService(TeamService.class).removeMember(tid, account).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    //移除普通群群成员
                    AddMemberToNormalGroup addMemberToNormalGroup = new AddMemberToNormalGroup(tid, "Leave", account);
                    addMemberToNormalGroup.findGroup();
                    done();
                }

                @Override
                public void onFailed(int code) {
                    failed++;
                    done();
                }

                @Override
                public void onException(Throwable exception) {
                    failed++;
                    done();
                }
            });
        }
    }

    private void done() {
        count--;
        if (count > 0) {
            return;
        }
        // Example: three ticked and one fails, so count goes 3, 2, 1, 0 and failed ends at 1; the
        // failure toast shows and the list reloads.
        if (failed == 0) {
            Toast.makeText(getApplicationContext(), "移除成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "移除失败", Toast.LENGTH_SHORT).show();
            loadMembers();
        }
    }
}
