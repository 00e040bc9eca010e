/*
 * Shows a team's members in a grid, using the member list and team id passed in the launching
 * intent, and keeps that list current while the screen is alive. onCreate reads the extras and
 * looks up the team, from the cache first and otherwise by a fetch, to learn whether the current
 * account created it. It then fills the grid, records the current user's role as a flag string and
 * drops members no longer in the team. The shared teamMember list is the adapter's data: the
 * observer registered at the end of onCreate and removed in onDestroy edits it in place, then
 * refreshes or rebuilds the adapter. Tapping another member opens their group card; tapping
 * yourself opens your personal introduction screen.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.garnedor.mep.adapter.TeamMembersAdapter;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.SimpleCallback;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.team.helper.TeamHelper;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 群成员界面
 */

public class AllMembersActivity extends Activity implements View.OnClickListener {
    public static final int REQ_CODE_SEE_MEMBER = 13;
    private ImageView back;
    private AutoRelativeLayout search;
    private static final String EXTRA_Team = "EXTRA_Team";
    private String teamId;
    private TextView title;
    private static final String EXTRA_Members = "EXTRA_Members";
    private List<TeamMember> teamMember;
    private List<String> memberAccounts;
    private GridView icons;
    private TeamMembersAdapter adapter;
    /**
     * Handed to the adapter's constructor; set true when the current account created the team
     * (updateTeamInfo) or holds Owner type in the list (addTeamMembers).
     */
    private boolean isSelfAdmin = false;
    private Team team;
    private String creator;
    /**
     * Role code of the current account, set in onCreate: "0" for Owner, "1" for Manager, "2" for
     * Normal; it stays null if the account is not in the passed list, and is forwarded to
     * GroupCardActivity.
     */
    private String flag;
    private TeamMember member;

    /**
     * The list is cast to Serializable for putExtra, so its runtime type must implement
     * Serializable or the cast throws ClassCastException.
     */
    public static void start(Activity activity, List<TeamMember> teamMember, String teamId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_Team, teamId);
        intent.putExtra(EXTRA_Members, (Serializable) teamMember);
        intent.setClass(activity, AllMembersActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_members);
        teamId = getIntent().getStringExtra(EXTRA_Team);
        teamMember = (List<TeamMember>) getIntent().getSerializableExtra(EXTRA_Members);
        // Runs before the views and adapter exist, so on a cache hit updateTeamInfo finds adapter
        // null and only sets isSelfAdmin, which the adapter built below picks up; an asynchronous
        // fetch that returns later rebuilds the adapter instead.
        loadTeamInfo();
        search = (AutoRelativeLayout) findViewById(R.id.activity_all_members_search);
        icons = (GridView) findViewById(R.id.activity_all_members_grid_view);
        icons.setSelector(R.color.transparent);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        search.setOnClickListener(this);

        adapter = new TeamMembersAdapter(teamMember, this,isSelfAdmin);//给头像赋值，展示群成员头像
        icons.setAdapter(adapter);

        // One pass both sets flag from the current account's entry and removes members whose
        // isInTeam is false; after remove(i), i-- revisits the same index, which now holds the
        // next element, e.g. removing index 2 of 5 moves the old index 3 to 2.
        for (int i = 0; i < teamMember.size(); i++) {
            if (MyCache.getAccount().equals(teamMember.get(i).getAccount())) {
                if (teamMember.get(i).getType() == TeamMemberType.Manager) {
                    flag = "1";
                } else if (teamMember.get(i).getType() == TeamMemberType.Owner) {
                    flag = "0";
                }else if (teamMember.get(i).getType() == TeamMemberType.Normal){
                    flag = "2";
                }
            }
            if (!teamMember.get(i).isInTeam()){
                teamMember.remove(i);
                i--;
            }
        }

        // The count is taken after the loop above has dropped members that are no longer in the team.
        title.setText(String.format("群成员(%d)",teamMember.size()));//刚进入页面，成员界面文字部分赋值

        // Position i indexes teamMember directly, so the grid must show the list in the same
        // order.
        icons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!MyCache.getAccount().equals(teamMember.get(i).getAccount())){
                    member = teamMember.get(i);
                    TeamMember myMember = null;
                    // Looks up the viewer's own member record to pass along; myMember stays null
                    // if the account is absent.
                    for (int j = 0; j < teamMember.size(); j++) {
                        if (MyCache.getAccount().equals(teamMember.get(j).getAccount())){
                            myMember = teamMember.get(j);
                            break;
                        }
                    }
                    //打开该成员的群名片
                    GroupCardActivity.startActivityForResult(AllMembersActivity.this,member,myMember,flag, TeamInfoActivity.teamName);
                }else {
                    //如果点的是自己，则跳转到个人介绍的界面
                    Intent intent = new Intent(AllMembersActivity.this,PersonalIntroduceActivity.class);
                    intent.putExtra("saId",teamMember.get(i).getAccount());
                    intent.putExtra("source","0");
                    startActivity(intent);
                }
            }
        });
        // Registered only after the adapter exists, because the observer callbacks call adapter
        // methods.
        registerObservers(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }

    /**
     * On a fetch failure or a null result the screen shows a message and closes.
     */
    private void loadTeamInfo() {
        Team cacheTeam = TeamDataCache.getInstance().getTeamById(teamId);
        if (cacheTeam != null) {
            updateTeamInfo(cacheTeam);
        } else {
            TeamDataCache.getInstance().fetchTeamById(teamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result) {
                    if (success && result != null) {
                        updateTeamInfo(result);
                    } else {
                        onGetTeamInfoFailed();
                    }
                }
            });
        }

    }

    private void onGetTeamInfoFailed() {
        Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * isSelfAdmin can only turn true here, never back to false; the adapter is rebuilt only when
     * it already exists, because its admin flag is fixed at construction.
     */
    private void updateTeamInfo(Team team) {
        this.team = team;

        if (this.team == null) {
            Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        creator = team.getCreator();
        if (creator.equals(MyCache.getAccount())) {
            isSelfAdmin = true;
        }
        if (adapter != null) {
            adapter = new TeamMembersAdapter(teamMember, this, isSelfAdmin);
            icons.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        }
        else if (view == search){
            Intent intent = new Intent();
            intent.setClass(this,SearchMemberActivity.class);
            intent.putExtra("teamId",teamId);
            startActivity(intent);
        }
    }

    private void registerObservers(boolean register) {
        if (register) {
            TeamDataCache.getInstance().registerTeamMemberDataChangedObserver(teamMemberObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamMemberDataChangedObserver(teamMemberObserver);
        }
    }

    /**
     * onUpdateTeamMember first replaces entries whose account matches an updated member, then
     * addTeamMembers appends accounts not yet listed.
     */
    TeamDataCache.TeamMemberDataChangedObserver teamMemberObserver = new TeamDataCache.TeamMemberDataChangedObserver() {
        @Override
        public void onUpdateTeamMember(List<TeamMember> m) {
            // 群成员自己刷新自己的UI界面
            for (TeamMember teamMember2 : m) {
                for (TeamMember teamMember1 : teamMember) {
                    if (teamMember2.getAccount().equals(teamMember1.getAccount())) {
                        // set is not a structural change, so the enclosing for-each keeps
                        // iterating safely; break stops after the first match for that account.
                        teamMember.set(teamMember.indexOf(teamMember1), teamMember2);
                        break;
                    }
                }
            }
            addTeamMembers(m, false);
        }

        // 移除群成员
        @Override
        public void onRemoveTeamMember(TeamMember member) {
            removeMember(member.getAccount());
        }
    };

    /**
     * With refresh false, as the observer calls it, existing entries stay and only unseen accounts
     * are appended; null or empty input returns before anything changes.
     */
    private void addTeamMembers(List<TeamMember> members, boolean refresh) {
        if (members == null || members.isEmpty()) {
            return;
        }

        // isSelfAdmin is recomputed from scratch; the old value decides at the end whether the
        // adapter must be rebuilt.
        boolean wasSelfAdmin = isSelfAdmin;
        isSelfAdmin = false;

        if (refresh) {
            teamMember.clear();
        }
        // 记录已有成员的账号
        memberAccounts = new ArrayList<>();
        for (int i = 0; i < teamMember.size(); i++) {
            memberAccounts.add(teamMember.get(i).getAccount());
        }
        // An empty list takes every incoming member without the duplicate check.
        if (teamMember.isEmpty()) {
            teamMember.addAll(members);
        } else {
            for (TeamMember member : members) {
                if (!memberAccounts.contains(member.getAccount())) {
                    teamMember.add(member);
                }
            }
        }
        // 用比较类对成员进行比较
        Collections.sort(teamMember, TeamHelper.teamMemberComparator);

        // memberAccounts is rebuilt in sorted order, skipping null entries.
        memberAccounts.clear();
        for (TeamMember member : teamMember) {
            if (member != null) {
                if (member.getAccount().equals(NimUIKit.getAccount())) {
                    // 自己的群权限
                    if (member.getType() != TeamMemberType.Manager) {
                        if (member.getType() == TeamMemberType.Owner) {
                            isSelfAdmin = true;
                            creator = NimUIKit.getAccount();
                        }
                    }
                }
                memberAccounts.add(member.getAccount());
            }
        }
        // The admin flag is a constructor argument, so a change needs a new adapter; e.g. true
        // from updateTeamInfo but the own entry is Normal gives false and a rebuild, otherwise the
        // existing adapter just redraws.
        if (wasSelfAdmin != isSelfAdmin) {
            adapter = new TeamMembersAdapter(teamMember, this, isSelfAdmin);
            icons.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 移除群成员
    private void removeMember(String account) {
        // Null or empty accounts are ignored.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // Removes only the first entry with that account; the break right after remove leaves the
        // for-each before its iterator is used again, avoiding ConcurrentModificationException.
        for (TeamMember item : teamMember) {
            if (item.getAccount().equals(account)) {
                teamMember.remove(item);
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
