/*
 * Displays and manages one group chat's info screen: member grid, name, announcement, pin-to-top
 * and mute switches, QR code, invitations, history search or clearing, and leaving the group.
 * onCreate reads the group id and RecentContact from the intent, and initView starts an
 * asynchronous member query. That query's success callback runs myType and loadTeamInfo (which
 * fills the views through updateTeamInfo), then builds the TeamInfoAdapter over the shared members
 * list and registers cache observers. The members list is shared by the adapter, the grid click
 * handler and the observers, which edit it in place and then refresh the adapter. Server calls for
 * leaving an advanced group and for WeChat sharing run on plain threads and return their results
 * to the main thread through handler, keyed by what 0 and 4.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.TeamInfoAdapter;
import com.garnedor.mep.attachment.TeamAttachment;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.SelectDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.AddMemberToNormalGroup;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.SimpleCallback;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.team.helper.AnnouncementHelper;
import com.netease.nim.uikit.team.helper.TeamHelper;
import com.netease.nim.uikit.team.ui.TeamInfoGridView;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back, announcement, invitation, more-members, history and
 * sign-out views share one onClick dispatcher, which tells them apart by reference equality
 * against the stored view fields.
 */
public class TeamInfoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TeamInfoActivity";
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_RecentContact = "EXTRA_RecentContact";
    /**
     * Request code passed to TeamCreateAnnounceActivity; onActivityResult does not check it and
     * branches on resultCode only.
     */
    private static final int RES_ANNOUNCE_CREATE_CODE = 16;

    private ImageView back;
    /**
     * Bit mask inside the RecentContact tag: addTag, removeTag and isTagSet treat the tag as a bit
     * set, so the other bits are kept when this one changes.
     */
    public static final long RECENT_TAG_STICKY = 1; // 联系人置顶tag
    /**
     * Scratch value reused by topTeam and initNotify to hold each switch's initial state.
     */
    private boolean ckecked;
    /**
     * Static, so the current group is readable from other classes; loadTeamInfo clears it to null
     * before refetching, and onRemoveTeam overwrites it with the removed group.
     */
    public static Team team;
    private TextView announceTv;
    private TextView invitation, clearHistory, searchHistory;
    private String content;
    /**
     * Set by updateTeamInfo from the group's extServer JSON; it decides whether leaving goes
     * through the server request in leaveGroup or through the SDK in quitTeam.
     */
    public static boolean isAdvanced = false; // 是否是高级群
    private Switch topSwitch, messageReminder;
    private RecentContact recent;
    private String teamId;
    private String creator;//创建人
    private Button signOut;
    private AutoLinearLayout moreMembers;
    private AutoRelativeLayout announcement;
    private UserInfoObservable.UserInfoObserver userInfoObserver;
    private TeamTypeEnum teamType;
    private TeamInfoGridView icons;
    private TeamInfoAdapter adapter;
    private TeamMember teamMember;
    /**
     * Found by account in the member query callback, before myType drops members no longer in the
     * group; while null, the sign-out confirm button only closes the dialog.
     */
    private TeamMember myMember = null;//自己在群中的成员信息
    private String name;
    private String icon;
    private String teamIcon = "";
    public static String teamName = "";
    private List<String> memberAccounts;
    //分享到微信
    private Bitmap thumb=null;
    private Bitmap thumbBmp = null;
    private IWXAPI api;
    private SendMessageToWX.Req req;
    //添加好友
    private TextView invite_mep_friend;
    //群聊标题，群名,二维码
    private TextView message_fragment_title, group_name, activity_team_info_group_QR_Code;

    /**
     * True when this account owns the group; set by updateTeamInfo when the creator matches and
     * recomputed by addTeamMembers. It chooses the adapter's admin mode, the delete button, and
     * whether tapping the announcement edits it or only views it.
     */
    private boolean isSelfAdmin = false;
    /**
     * Held true around the programmatic setChecked in restoreReminder, so the mute switch listener
     * ignores that change instead of sending a second mute request.
     */
    private boolean revertingReminder = false;
    /**
     * Set in onDestroy and checked by the member query callback before it registers observers.
     */
    private boolean destroyed = false;
    /**
     * Owned here but handed to TeamInfoAdapter and AllMembersActivity.start; each edit in this
     * class is followed by notifyDataSetChanged so the grid matches.
     */
    private List<TeamMember> members = new ArrayList<>();
    /**
     * Role code written by myType ("0" owner, "1" manager, "2" normal) and passed to
     * GroupCardActivity; onActivityResult resets it to "2" when result code 100 comes back.
     */
    private String flag = "";

    /**
     * 打开群信息页面
     */
    public static void start(Context context, String tid, RecentContact contract) {
        // Puts the group id and the Serializable RecentContact into the intent; onCreate reads
        // both, and topTeam needs the RecentContact to be present.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, tid);
        intent.putExtra(EXTRA_RecentContact, contract);
        intent.setClass(context, TeamInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        // Read before initView and topTeam; topTeam reads its tag, so callers must supply it, as
        // start does.
        recent = (RecentContact) getIntent().getSerializableExtra(EXTRA_RecentContact);
        // 获取传递参数
        teamId = getIntent().getStringExtra(EXTRA_ID);
        // initView only starts the asynchronous member query, so topTeam, which needs nothing but
        // recent, runs without waiting for group data.
        initView();
        topTeam();
    }

    /**
     * search history
     */
    private void searchHistory() {
        // Opens message search scoped to this group as a team session.
        SearchMessageActivity.start(this, teamId, SessionTypeEnum.Team);
    }

    /**
     * clear history
     */
    private void clearHistory() {
        // Confirming clears the locally stored chat history for this group, then notifies
        // MessageListPanelHelper so message panels already showing this group drop their messages;
        // cancelling or touching outside does nothing.
        new SelectDialog(this)
                .builder()
                .setCancelable(true)
                .setTitle("您是否要清空聊天记录")
                .setTitleColor(R.color.white)
                .setTitleTextColor(R.color.font_gray_a2a2a2)
                .setCanceledOnTouchOutside(true)
                .addSelectItem("确定", SelectDialog.SelectItemColor.Red, new SelectDialog.OnSelectItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 清空消息记录
                        NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
                        MessageListPanelHelper.getInstance().notifyClearMessages(teamId);
                        Toast.makeText(getApplicationContext(),"清空聊天记录成功", Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * wetchat invitation friends
     */
    private void invitationWeiXi() {
        // Called only from the member query success path, so the WeChat invite view does nothing
        // until members have loaded; its click reaches onClick, which starts
        // getWXGroupSharingTitle on a new thread.
        invitation = (TextView) findViewById(R.id.activity_team_info_group_invitation);
        //分享到微信
        invitation.setOnClickListener(this);
    }

    /**
     * announcement
     */
    private void showAnnouncement() {
        // Runs on every updateTeamInfo, so the text follows group changes; content is kept because
        // onClick passes it on to the edit or view screen.
        announcement = (AutoRelativeLayout) findViewById(R.id.activity_team_info_group_announcement);
        announceTv = (TextView) findViewById(R.id.activity_team_info_group_announcement_content);
        content = AnnouncementHelper.getAnnouncement(team.getAnnouncement());

        // An empty or missing announcement shows blank text.
        if (TextUtils.isEmpty(content)) {
            announceTv.setText("");
        } else {
            announceTv.setText(content);
        }
        announcement.setOnClickListener(this);
    }

    /**
     * top team conversation
     */
    private void topTeam() {
        topSwitch = (Switch) findViewById(R.id.activity_team_info_group_top_switch);
        // The initial switch state comes from the tag bit. Example: tag 5 (binary 101) AND 1 gives
        // 1, equal to the mask, so the switch starts checked; tag 4 gives 0, so it starts
        // unchecked.
        ckecked = isTagSet(recent, RECENT_TAG_STICKY);
        if (ckecked) {
            topSwitch.setChecked(true);
        } else {
            topSwitch.setChecked(false);

        }
        Log.i("yudan", "tag状态" + recent.getTag());
        // Each toggle edits the tag bit on the local RecentContact and saves it through
        // MsgService.updateRecent; the trailing isTagSet call only logs the values.
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addTag(recent, RECENT_TAG_STICKY);
                } else {
                    removeTag(recent, RECENT_TAG_STICKY);
                }
                Log.i("yudan", "更改后的tag状态" + recent.getTag());
                NIMClient.getService(MsgService.class).updateRecent(recent);
                Log.i("yudan", "保存后的tag状态" + recent.getTag());
                isTagSet(recent, RECENT_TAG_STICKY);
            }
        });
    }

    /**
     * load team info data
     */

    private void loadTeamInfo() {
        // Clearing the static team first means other readers see null until updateTeamInfo stores
        // the new group.
        team = null;
        // request team info
        Team t = TeamDataCache.getInstance().getTeamById(teamId);
        // A cache hit calls updateTeamInfo synchronously, still inside the member query callback
        // and before the adapter exists; a miss fetches from the server, and on failure shows
        // team_not_exist and finishes.
        if (t != null) {
            updateTeamInfo(t);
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

    /**
     * Shared failure path for a group that cannot be fetched: it shows a toast, then closes the
     * screen.
     */
    private void onGetTeamInfoFailed() {
        Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void updateTeamInfo(final Team t) {
        team = t;
        if (team == null) {
            Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Reset before parsing because team observers call this method again, so a group whose VIP
        // mark is gone reads as normal.
        isAdvanced = false;
        try {
            JSONObject jsonObject = new JSONObject(team.getExtServer());
            // An extServer value whose "isVip" is "1" marks an advanced group. If parsing fails or
            // the key is absent, isAdvanced stays false.
            if (jsonObject.getString("isVip").equals("1")) {
                isAdvanced = true;
            } else {
                isAdvanced = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        teamIcon = team.getIcon();
        teamType = team.getType();
        // teamName is static and is also handed to the friend invite and group card screens.
        teamName = team.getName();
        group_name.setText(teamName);
        creator = team.getCreator();//群主
        // Only the creator takes this branch. On the first call the adapter is still null, because
        // it is built after loadTeamInfo returns, so the rebuild is skipped and isSelfAdmin feeds
        // the new adapter instead. On later observer calls, an adapter built in non-admin mode is
        // replaced by an admin one and the delete button is shown.
        if (creator.equals(MyCache.getAccount())) {//群主
            if (!isSelfAdmin && adapter != null) {
                adapter = new TeamInfoAdapter(members, TeamInfoActivity.this, true);
                icons.setAdapter(adapter);
                findViewById(R.id.activity_team_info_group_delete_members).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_team_info_group_delete_members).setOnClickListener(adapter);
            }
            isSelfAdmin = true;
            // The creator's name and avatar are read from the local user info store; the sign-out
            // button is hidden for the creator.
            NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(creator);
            name = userInfo.getName();
            icon = userInfo.getAvatar();
            signOut.setVisibility(View.GONE);
        }
        showAnnouncement();
        // messageReminder is null only before the first update, so the mute switch and its
        // listener are set up once even though team observers call this method again.
        if (messageReminder == null) {
            initNotify();
        }
    }

    // 增加最近会话Tag
    private void addTag(RecentContact recent, long tag) {
        // OR sets the mask bit and keeps the others: tag 4 with mask 1 becomes 5.
        recent.setTag(recent.getTag() | tag);
    }

    // 移除最近会话Tag
    private void removeTag(RecentContact recent, long tag) {
        // AND with the complement clears only the mask bit: tag 5 with mask 1 becomes 4.
        recent.setTag(recent.getTag() & ~tag);
    }

    // 判断是否包含某tag
    private boolean isTagSet(RecentContact recent, long tag) {
        Log.i("yudan", "最近会话tag==" + recent.getTag());
        Log.i("yudan", "置顶tag==" + tag);
        // True only if every bit of the mask is present in the tag.
        return (recent.getTag() & tag) == tag;
    }

    /*
   * 来消息 提醒
   */
    private void muteTeam(String string, final boolean isChecked) {
        // Sends the mute change for this group. Success only closes the progress indicator shown
        // by the switch listener, while failure or exception goes through restoreReminder to put
        // the switch back.
        NIMClient.getService(TeamService.class).muteTeam(string, isChecked).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The progress indicator is closed by finishing DialogActivity.dialogActivity when
                // it exists, and otherwise by setting StartActivity.close to true; the same pair
                // of steps ends each request in this class.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }

            @Override
            public void onFailed(int code) {
                restoreReminder(isChecked);
            }

            @Override
            public void onException(Throwable exception) {
                restoreReminder(isChecked);
            }
        });

    }

    private void restoreReminder(boolean isChecked) {
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
        // The guard must be on while setChecked runs, because setChecked fires the listener
        // synchronously and would otherwise start a new mute request with the reverted value.
        // Example: the user turns mute on, the request fails, isChecked is true, so the switch is
        // set back to off.
        revertingReminder = true;
        messageReminder.setChecked(!isChecked);
        revertingReminder = false;
    }

    /**
     * 群消息提醒
     */
    private void initNotify() {
        messageReminder = (Switch) findViewById(R.id.activity_team_info_group_message_free_switch);
        // The switch mirrors team.mute() at first load, and checked means muted, since toggling
        // passes isChecked straight to muteTeam.
        ckecked = team.mute();
        Log.i("lisiqi", "查看群现在是否开启消息提醒" + team.mute());
        if (ckecked) {
            messageReminder.setChecked(true);
        } else {
            messageReminder.setChecked(false);
        }
        messageReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (revertingReminder) {
                    return;
                }
                // StartActivity.close is set false before the progress indicator is shown, and the
                // mute callbacks set it back or finish the dialog.
                StartActivity.close = false;
                showProgress.showProgress(TeamInfoActivity.this);
                muteTeam(team.getId(), isChecked);
            }
        });
    }
    /**
     * Binds the views and click handlers, then starts the member query whose success callback
     * drives the rest of the loading; views used by updateTeamInfo, such as group_name and
     * signOut, are found before that callback can run.
     */
    private void initView() {
        //添加 梅腾好友
        invite_mep_friend= (TextView) findViewById(R.id.invite_mep_friend);
        invite_mep_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a TeamAttachment from the most recently loaded group icon and name plus
                // the sender id, and hands it to ShareFriendActivity under action "fromTeam" and
                // key "Order".
                Intent intent=new Intent(TeamInfoActivity.this,ShareFriendActivity.class);
                TeamAttachment teamAttchment=new TeamAttachment();;
                teamAttchment.setTeamId(teamId);
                teamAttchment.setImage(teamIcon);
                teamAttchment.setTitle(teamName);
                teamAttchment.setSendSaId(MainActivity.saId);
                intent.putExtra("action","fromTeam");
                intent.putExtra("Order",teamAttchment);
                startActivity(intent);

            }
        });

        //获取群聊标题，群名，群二维码
        message_fragment_title = (TextView) findViewById(R.id.message_fragment_title);
        group_name = (TextView) findViewById(R.id.group_name);
        activity_team_info_group_QR_Code = (TextView) findViewById(R.id.activity_team_info_group_QR_Code);
        activity_team_info_group_QR_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ErWeiMaActivity receives only the group id, under "groupID".
                Intent intent = new Intent(TeamInfoActivity.this, ErWeiMaActivity.class);
                intent.putExtra("groupID", teamId);
                startActivity(intent);

            }
        });

        back = (ImageView) findViewById(R.id.back);
        signOut = (Button) findViewById(R.id.activity_team_info_group_sign_out);
        icons = (TeamInfoGridView) findViewById(R.id.team_member_grid_view);
        moreMembers = (AutoLinearLayout) findViewById(R.id.activity_team_info_group_look_more_members);
        clearHistory = (TextView) findViewById(R.id.activity_team_info_group_clear);
        searchHistory = (TextView) findViewById(R.id.activity_team_info_group_search_history);
        // request team member
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> param) {
                // addAll appends to whatever members already holds; it is empty on this first call
                // from initView.
                members.addAll(param);
                for (int i = 0; i < members.size(); i++) {
                    // myMember is taken from the unfiltered list, before myType removes members no
                    // longer in the group.
                    if (MyCache.getAccount().equals(members.get(i).getAccount())) {
                        myMember = members.get(i);
                        break;
                    }
                }
                // Order matters: myType sets flag and drops departed members before loadTeamInfo
                // may set isSelfAdmin, and both must finish before the adapter below reads
                // isSelfAdmin.
                myType();
                loadTeamInfo();
                invitationWeiXi();
                Log.i("lisiqi", "群成员集合" + members.size());
                //将群聊一列显示成群成员个数
                message_fragment_title.setText("聊天信息" + "(" + members.size() + ")");
                // A new adapter is built here even if updateTeamInfo already built one, so the
                // last value of isSelfAdmin decides the grid's mode.
                adapter = new TeamInfoAdapter(members, TeamInfoActivity.this, isSelfAdmin);
                icons.setAdapter(adapter);
                // 群主在成员网格旁的"-"进入删除成员
                findViewById(R.id.activity_team_info_group_delete_members).setVisibility(isSelfAdmin ? View.VISIBLE : View.GONE);
                findViewById(R.id.activity_team_info_group_delete_members).setOnClickListener(adapter);
                // The callback can arrive after onDestroy has unregistered; registering then would
                // leave observers in TeamDataCache and UserInfoHelper that nothing removes.
                if (!destroyed) {
                    registerObservers(true);
                }
            }

            @Override
            public void onFailed(int code) {
                Log.i("lisiqi","failed code"+code);
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
        icons.setSelector(R.color.transparent);
        // position indexes members directly, the list the adapter was built from. Tapping your own
        // entry opens the personal profile with source "0"; any other entry opens
        // GroupCardActivity for a result, with that member, your own membership, your role flag
        // and the group name.
        icons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //把能够看到针对自己的信息
                if (MyCache.getAccount().equals(members.get(position).getAccount())) {
                    Intent intent = new Intent(TeamInfoActivity.this, PersonalIntroduceActivity.class);
                    intent.putExtra("saId", members.get(position).getAccount());
                    intent.putExtra("source","0");
                    startActivity(intent);
                } else {
                    teamMember = members.get(position);
                    GroupCardActivity.startActivityForResult(TeamInfoActivity.this, teamMember, myMember, flag, teamName);

                }

            }
        });


        back.setOnClickListener(this);
        moreMembers.setOnClickListener(this);
        searchHistory.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
        signOut.setOnClickListener(this);
    }

    // 点击事件回调
    @Override
    public void onClick(View v) {
        // Views are compared by reference; announcement and invitation stay null until
        // updateTeamInfo and the member callback bind them.
        if (v == back) {//返回
            finish();
        } else if (v == announcement) {//群公告
            // The owner edits through TeamCreateAnnounceActivity and gets the new text back in
            // onActivityResult; everyone else gets a read-only screen with the creator's name and
            // avatar from the local user store.
            if (isSelfAdmin) {
                TeamCreateAnnounceActivity.startActivityForResult(this, teamId, RES_ANNOUNCE_CREATE_CODE, content);
            } else {
                Intent intent = new Intent(TeamInfoActivity.this, TeamAnnounceActivity.class);
                creator = team.getCreator();
                NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(creator);
                name = userInfo.getName();
                icon = userInfo.getAvatar();
                intent.putExtra("name", name);
                intent.putExtra("icon", icon);
                intent.putExtra("content", content);
                Log.i("lisiqi", "name===" + name + "  icon" + icon + "   content" + content);
                startActivity(intent);
            }
        } else if (v == invitation) {//微信邀请好友
            // The share request does blocking network I/O, so it runs on its own thread and
            // reports back through handler with what 4.
            new Thread(getWXGroupSharingTitle).start();
        } else if (v == moreMembers) {//更多群成员
            // Hands over the shared members list and the group id.
            AllMembersActivity.start(this, members, teamId);
        } else if (v == clearHistory) {
            clearHistory();
        } else if (v == searchHistory) {//搜索聊天消息
            searchHistory();
        } else if (v == signOut) {//退出群聊

            // Confirmation dialog built from the clear_profile layout; the confirm button uses
            // OnMultiClickListener.
            final Dialog dialog = new Dialog(this, R.style.dialog);

            View view = LayoutInflater.from(this).inflate(R.layout.clear_profile, null);
            dialog.setContentView(view);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText("您是否要退出群聊,退出后有效时间将会消失");
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            cancel.setText("取消");
            TextView sure = (TextView) view.findViewById(R.id.sure);
            sure.setText("确认");

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            sure.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Without membership data the confirm button just closes the dialog.
                    if (TeamInfoActivity.this.myMember == null) {
                        dialog.dismiss();
                        return;
                    }
                    // Managers are refused and the dialog stays open; other members follow one of
                    // two leave paths chosen by isAdvanced.
                    if (TeamInfoActivity.this.myMember.getType() == TeamMemberType.Manager) {
                        Toast.makeText(getApplicationContext(), "管理员不能退出群聊", Toast.LENGTH_SHORT).show();
                    } else {
                        // Advanced groups leave through the server request in leaveGroup on a
                        // background thread, with the progress indicator shown until handler or
                        // the catch blocks close it.
                        if (isAdvanced){
                            StartActivity.close=false;
                            showProgress.showProgress(TeamInfoActivity.this);
                            new Thread(leaveGroup).start();
                        }else{
                            // For a normal group, the user's extension JSON is read with the group
                            // id as key and a millisecond timestamp as value, and leaving is
                            // refused until 259200000 ms (3 × 24 × 3600 × 1000) have passed.
                            // Example: a value from 48 hours ago gives 172800000, under the limit,
                            // so a toast refuses; 80 hours gives 288000000, and quitTeam runs.
                            NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(MainActivity.saId);
                            try {
                                JSONObject jsonObject = new JSONObject(user.getExtension());
                                long l = System.currentTimeMillis() - Long.parseLong(jsonObject.getString(teamId));
                                if (l < 259200000L) {
                                    Toast.makeText(getApplicationContext(), "普通群进群满三天后才能退出", Toast.LENGTH_SHORT).show();
                                } else {
                                    quitTeam();
                                }
                            } catch (JSONException e) {
                                quitTeam();
                                Log.i("yudan",e.toString());
                                e.printStackTrace();
                            }
                        }
                        // The dialog closes after either leave path starts or is refused, but not
                        // after the manager refusal above.
                        dialog.dismiss();
                    }

                }
            });

            dialog.show();
        }

    }

    /**
     * 退群
     */
    Runnable leaveGroup = new Runnable() {
        @Override
        public void run() {
            // Each request carries a fresh random uuid and a sign from
            // EncryptionHelper.getStringSHA512 over the uuid followed by MainActivity.token, so
            // the signature changes on every call.
            String uuid = UUID.randomUUID().toString();
            // kickSaID and saId are both set to the current user's id.
            RequestBody formBody = new FormBody.Builder()
                    .add("neteaseGroupID", teamId)
                    .add("kickSaID", MainActivity.saId)
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.requestLeaveGroup)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                // execute blocks this thread until the reply arrives; a non-2xx status is closed
                // and turned into an IOException, which the catch below handles.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();

                Log.i("yudan", "主动退群==" + responseData);

                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");

                // retCode and retMessage are copied into a Bundle and posted with what 0, so the
                // result is handled on the thread that created handler.
                Message message = new Message();
                Bundle data = new Bundle();
                String retMessage = jsonObject.getString("retMessage");
                data.putString("retCode", retCode);
                data.putString("retMessage", retMessage);
                message.setData(data);
                message.what = 0;
                handler.sendMessage(message);

            } catch (IOException e) {
                // Network or parse failures show nothing to the user; they only close the progress
                // indicator.
                Log.i("yudan", "主动退群==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("yudan", "主动退群==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };


    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread and may touch views and finish the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            String retMessage = data.getString("retMessage");
            Log.i("lisiqi", "状态码" + retCode);

            switch (msg.what) {
                case 0:
                    // Code 200 finishes the screen; 199, 198 and 500 show the same failure toast;
                    // 8888 restarts at LoginActivity in a cleared task; 9999 shows a system error
                    // toast; any other code shows nothing.
                    if (retCode.equals("200")) {
                        Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "退群失败", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("198")) {
                        Toast.makeText(getApplicationContext(), "退群失败", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("500")) {
                        Toast.makeText(getApplicationContext(), "退群失败", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent=new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    break;

                case 4:
                    // A non-200 share result shows the server's message when there is one and
                    // stops; the share keys exist only with 200, because getWXGroupSharingTitle
                    // adds them only then.
                    if (!"200".equals(retCode)) {
                        if (!TextUtils.isEmpty(retMessage)) {
                            Toast.makeText(getApplicationContext(), retMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    final String image = data.getString("groupIconURL");
                    // Downloading the group icon is network work, so the WeChat request is
                    // assembled on another thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            thumb = OrderContentActivity.netPicToBmp(image);

                            OrderContentActivity.intentWeChat = "order";
                            api = WXAPIFactory.createWXAPI(TeamInfoActivity.this, "YOUR_WECHAT_APP_ID", false);
                            req = new SendMessageToWX.Req();
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = data.getString("publicURL");
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = data.getString("wxGroupSharingTitle");
                            msg.description =data.getString("wxGroupSharingDesc");
                            if (thumb != null) {
                                // 缩略图缩放后再压缩
                                thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                                thumb.recycle();
                                msg.thumbData = OrderContentActivity.bmpToByteArray(thumbBmp, true);
                            }
                            req.transaction = OrderContentActivity.buildTransaction("webpage");
                            req.message = msg;
                            // Scene 0 is the WeChat SDK's chat session scene, not the moments
                            // timeline.
                            req.scene = 0;
                            api.sendReq(req);
                        }
                    }).start();
                    break;
            }
            // Runs for every message, after either case.
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
        }
    };


    /**
     * 群聊邀请微信好友 连接分享
     */

    Runnable getWXGroupSharingTitle = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            // Same signed form as leaveGroup, but without kickSaID.
            RequestBody formBody = new FormBody.Builder()
                    .add("neteaseGroupID", teamId)
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getWXGroupSharingTitle)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {

                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "获得分享到微信的title:" + responseData);

                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");

                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                // optString gives an empty string when retMessage is missing, whereas the four
                // share fields below use getString and throw JSONException if a 200 reply lacks
                // one.
                data.putString("retMessage", jsonObject.optString("retMessage"));
                if (retCode.equals("200")) {
                    data.putString("groupIconURL", jsonObject.getString("groupIconURL"));
                    data.putString("wxGroupSharingTitle", jsonObject.getString("wxGroupSharingTitle"));
                    data.putString("publicURL", jsonObject.getString("publicURL"));
                    data.putString("wxGroupSharingDesc", jsonObject.getString("wxGroupSharingDesc"));
                }
                message.setData(data);
                // Posted with what 4, which handler's share branch picks up.
                message.what = 4;
                handler.sendMessage(message);

            } catch (IOException e) {
                Log.i("yudan", "获得分享到微信的title:" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("yudan", "获得分享到微信的title:" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is treated as an announcement update, whatever the request code; result
        // code 100 redraws the grid and sets flag to "2".
        if (resultCode == RESULT_OK) {
            content = data.getStringExtra("EXTRA_ANNOUNCE");
            announceTv.setText(data.getStringExtra("EXTRA_ANNOUNCE"));
        } else if (resultCode == 100) {
            // 刷新成员列表
            adapter.notifyDataSetChanged();
            flag = "2";
        }
    }

    /**
     * Keeps members in step with member changes from TeamDataCache: entries with a matching
     * account are replaced in place, then addTeamMembers appends unknown accounts, re-sorts and
     * refreshes.
     */
    TeamDataCache.TeamMemberDataChangedObserver teamMemberObserver = new TeamDataCache.TeamMemberDataChangedObserver() {
        @Override
        public void onUpdateTeamMember(List<TeamMember> m) {
            for (TeamMember mm : m) {
                for (TeamMember member : members) {
                    if (mm.getAccount().equals(member.getAccount())) {
                        // Only the first entry with that account is replaced before moving to the
                        // next changed member.
                        members.set(members.indexOf(member), mm);
                        break;
                    }
                }
            }
            addTeamMembers(m, false);
        }

        @Override
        public void onRemoveTeamMember(TeamMember member) {
            removeMember(member.getAccount());
        }
    };
    /**
     * Updates for this group id refresh the screen through updateTeamInfo; removal of this group
     * stores it in the static team and closes the screen.
     */
    TeamDataCache.TeamDataChangedObserver teamDataObserver = new TeamDataCache.TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            for (Team team : teams) {
                if (team.getId().equals(teamId)) {
                    updateTeamInfo(team);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            if (team.getId().equals(teamId)) {
                TeamInfoActivity.team = team;
                finish();
            }
        }

    };

    /**
     * Registers or unregisters both TeamDataCache observers and the user info observer together,
     * so onDestroy undoes exactly what the member callback set up.
     */
    private void registerObservers(boolean register) {
        if (register) {
            TeamDataCache.getInstance().registerTeamMemberDataChangedObserver(teamMemberObserver);
            TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamMemberDataChangedObserver(teamMemberObserver);
            TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataObserver);
        }

        registerUserInfoChangedObserver(register);
    }

    private void registerUserInfoChangedObserver(boolean register) {
        if (register) {
            // Created once and kept, so unregistering passes the same instance that was
            // registered.
            if (userInfoObserver == null) {
                userInfoObserver = new UserInfoObservable.UserInfoObserver() {
                    @Override
                    public void onUserInfoChanged(List<String> accounts) {
                        // Any user info change redraws the whole grid, whichever accounts changed.
                        adapter.notifyDataSetChanged();
                    }
                };
            }
            UserInfoHelper.registerObserver(userInfoObserver);
        } else {
            UserInfoHelper.unregisterObserver(userInfoObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before unregistering, so a member query that completes later does not register
        // again.
        destroyed = true;
        registerObservers(false);
        // Releases the downloaded icon, which the share thread may already have recycled.
        if (thumb != null) {
            thumb.recycle();
        }
    }

    /**
     * Sets flag from the current user's role and removes members whose isInTeam is false, walking
     * by index. The more-members entry shows only when more than 19 members remain: 20 show it, 19
     * hide it.
     */
    public void myType() {

        Log.i("lisiqi", "群成员集合的长度==" + members.size());
        for (int i = 0; i < members.size(); i++) {
            if (MyCache.getAccount().equals(members.get(i).getAccount())) {

                if (members.get(i).getType() == TeamMemberType.Manager) {
                    flag = "1";
                } else if (members.get(i).getType() == TeamMemberType.Owner) {
                    flag = "0";
                } else if (members.get(i).getType() == TeamMemberType.Normal) {
                    flag = "2";
                }
            }
            if (!members.get(i).isInTeam()) {
                members.remove(i);
                // 移除后下一个成员移到当前位置
                i--;
            }
        }
        Log.i("lisiqi", "initView()方法里的集合长度==" + members.size());
        if (members.size() > 19) {
            moreMembers.setVisibility(View.VISIBLE);
        } else {
            moreMembers.setVisibility(View.GONE);
        }
    }

    /**
     * Merges member changes into members. Null or empty input returns before anything changes,
     * including isSelfAdmin; otherwise isSelfAdmin is recomputed from scratch and becomes true
     * only if the current account appears as Owner.
     */
    private void addTeamMembers(List<TeamMember> m, boolean clear) {
        if (m == null || m.isEmpty()) {
            return;
        }
        isSelfAdmin = false;

        if (clear) {
            members.clear();
        }

        memberAccounts = new ArrayList<>();

        for (int i = 0; i < members.size(); i++) {
            memberAccounts.add(members.get(i).getAccount());
        }


        // An empty list takes m whole; otherwise members whose account is not in the account list
        // built just above are appended.
        if (members.isEmpty()) { // 成员列表为空
            members.addAll(m);
        } else {
            for (TeamMember tm : m) {
                if (!memberAccounts.contains(tm.getAccount())) {
                    members.add(tm);
                }
            }
        }

        // After each merge the order follows TeamHelper.teamMemberComparator, so appended members
        // do not stay at the end.
        Collections.sort(members, TeamHelper.teamMemberComparator);

        memberAccounts.clear();
        for (TeamMember tm : members) {
            if (tm != null) {
                // 自己是群主时可管理
                if (tm.getAccount().equals(NimUIKit.getAccount()) && tm.getType() == TeamMemberType.Owner) {
                    isSelfAdmin = true;
                    creator = NimUIKit.getAccount();
                }
                memberAccounts.add(tm.getAccount());
            }
        }
        // Reached only through the member observer, which is registered after the adapter exists,
        // so adapter is set here.
        adapter.notifyDataSetChanged();
    }


    /**
     * Removes the first member with the account; the break is required because removing from a
     * list inside its for-each loop would throw ConcurrentModificationException on the next step.
     * Empty or null accounts are ignored.
     */
    private void removeMember(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        for (TeamMember m : members) {
            if (m.getAccount().equals(account)) {
                members.remove(m);
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 主动退群
     */

    private void quitTeam() {
        // Normal-group leave goes straight through the SDK. On success,
        // AddMemberToNormalGroup.findGroup is called with "Leave" and the user's id before the
        // screen closes; on failure, a quit_team_failed toast appears and the screen stays.
        NIMClient.getService(TeamService.class).quitTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

                AddMemberToNormalGroup addMemberToNormalGroup = new AddMemberToNormalGroup(teamId, "Leave", MainActivity.saId);
                addMemberToNormalGroup.findGroup();
                Toast.makeText(TeamInfoActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(TeamInfoActivity.this, R.string.quit_team_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

}
