/*
 * Shows one team member's card and lets the viewer act on that member: open their homepage, report
 * them, message them or send a friend request, mute them, grant or revoke the manager role, remove
 * them, and hand over ownership. parseIntentData reads the intent extras before initView builds
 * the screen and uses a flag string to hide controls. Mute goes through the NIM TeamService.
 * Manager changes and removal use TeamService, or server form posts on background threads when
 * TeamInfoActivity.isAdvanced is set. Ownership transfer always uses the server, and every server
 * call reports back through the shared handler.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.letterView.SessionHelper;
import com.garnedor.mep.singleClass.AddMemberToNormalGroup;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.util.SwitchButton;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI callbacks and the handler run on the main thread. The four Runnable fields run on new threads
 * and send their results through handler messages, although their catch blocks close the progress
 * UI directly.
 */
public class GroupCardActivity extends Activity implements View.OnClickListener {

    /**
     * teamMember is the member whose card is shown. myMember is the viewer's own record in the
     * same team, used for the mute permission check and for the friend-request nickname.
     */
    private TeamMember teamMember, myMember;
    private TextView name, homePage, report, transferGroup;


    /**
     * tid is the team id copied from teamMember. flag selects the visible rows: "2" hides the
     * mute, manager, remove and transfer controls, "1" leaves only mute showing, and "0" hides
     * nothing.
     */
    private String tid, flag;
    /**
     * Computed once in parseIntentData. initView turns it into the add button's label, and onClick
     * later reads that label back to choose between chatting and sending a friend request.
     */
    private boolean isFriend;
    private HeadImageView icon;
    private Button add, remove;
    private AutoRelativeLayout adminLayout, muteLayout;
    /**
     * Profile of the viewed member, used for the name, the avatar, the dialog titles and the
     * selectId passed to the friend-request screen.
     */
    private NimUserInfo user;
    private SwitchButton administrators, mute;
    /**
     * Cached role of the viewed member. addManagers, removeManagers and handler cases 1 and 2
     * update it after a successful change, so later mute and remove confirmations check the
     * current role rather than the role the card opened with.
     */
    private TeamMemberType type;
    private ImageView back;

    private static final String EXTRA_Team = "EXTRA_Team";
    private static final String EXTRA_Type = "EXTRA_Type";
    /**
     * After a successful ownership transfer the handler sets result code 100 and finishes. A
     * caller that used startActivityForResult receives that result under this request code.
     */
    public static final int REQ_CODE_SEE_MEMBER = 12;

    /**
     * Unlike startActivityForResult, this looks up the "myMember" and "teamName" extras itself
     * (the mute confirmation and the friend-request path read them), so the current user must be
     * in the member's team.
     */
    public static void start(Context context, TeamMember team, String flag) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_Team, team);
        intent.putExtra("myMember", NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.getTid(), MyCache.getAccount()));
        intent.putExtra("teamName", NIMClient.getService(TeamService.class).queryTeamBlock(team.getTid()).getName());
        intent.putExtra(EXTRA_Type, flag);
        intent.setClass(context, GroupCardActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开群名片：上下文、群成员、我的群成员信息、类型标识、群名称
     */
    public static void startActivityForResult(Activity activity, TeamMember team, TeamMember myMember, String flag, String teamName) {
        // Unlike start, the caller supplies myMember and teamName directly, so no team lookup
        // happens here. Starting for a result lets the caller learn that ownership was
        // transferred.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_Team, team);
        intent.putExtra("myMember", myMember);
        intent.putExtra("teamName", teamName);
        intent.putExtra(EXTRA_Type, flag);
        intent.setClass(activity, GroupCardActivity.class);
        activity.startActivityForResult(intent, REQ_CODE_SEE_MEMBER);
    }

    /**
     * parseIntentData must run before initView, because initView reads user, flag, type and
     * teamMember to fill in and configure the views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_card);
        parseIntentData();
        initView();
    }

    /**
     * Binds the views, fills in the viewed member's name and avatar, and routes clicks to onClick.
     * It then applies the flag to choose visible rows and seed the switches, and attaches
     * confirmation-dialog listeners to the mute and manager switches.
     */
    private void initView() {
        name = (TextView) findViewById(R.id.activity_group_card_member_name);
        homePage = (TextView) findViewById(R.id.activity_group_card_member_personal_homepage);
        report = (TextView) findViewById(R.id.activity_group_card_member_report);
        transferGroup = (TextView) findViewById(R.id.activity_group_card_member_transfer_group);
        administrators = (SwitchButton) findViewById(R.id.activity_group_card_member_set_administrators);
        mute = (SwitchButton) findViewById(R.id.activity_group_card_member_set_mute);
        icon = (HeadImageView) findViewById(R.id.activity_group_card_member_icon);
        add = (Button) findViewById(R.id.activity_group_card_member_add);
        remove = (Button) findViewById(R.id.activity_group_card_member_remove);
        adminLayout = (AutoRelativeLayout) findViewById(R.id.activity_group_card_member_set_administrators_layout);
        muteLayout = (AutoRelativeLayout) findViewById(R.id.activity_group_card_member_set_mute_layout);
        back = (ImageView) findViewById(R.id.back);
        name.setText(user.getName());
        icon.loadAvatar(user.getAvatar());

        homePage.setOnClickListener(this);
        report.setOnClickListener(this);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        remove.setOnClickListener(this);
        transferGroup.setOnClickListener(this);

        // A flag other than "0", "1" or "2" matches no branch, so every row keeps its layout
        // visibility and both switches keep their default state. Under "2" the mute and manager
        // switches are hidden and never seeded.
        if (flag.equals("2")) {
            adminLayout.setVisibility(View.GONE);
            muteLayout.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            transferGroup.setVisibility(View.GONE);
        } else if (flag.equals("1")) {
            adminLayout.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            transferGroup.setVisibility(View.GONE);
            // Under "1" the manager row is hidden, but the manager switch is still seeded from
            // type.
            mute.setCheck(teamMember.isMute());
            if (type == TeamMemberType.Manager) {
                administrators.setCheck(true);
            } else {
                administrators.setCheck(false);
            }
        } else if (flag.equals("0")) {
            mute.setCheck(teamMember.isMute());
            if (type == TeamMemberType.Manager) {
                administrators.setCheck(true);
            } else {
                administrators.setCheck(false);
            }
        }
        // The label doubles as state: onClick compares the button text with this exact string.
        // Changing one copy of the string without the other would send friends to the
        // friend-request screen.
        if (isFriend){add.setText("发消息");}

        // Each toggle opens a confirmation dialog, and both of its buttons leave the switch in a
        // definite state: cancel puts it back, and confirm either starts the change or puts it
        // back when refused. setCancelable(false) stops the back key from closing the dialog
        // without one of those paths running.
        mute.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                if (checkState){

                    final Dialog dialog = new Dialog(GroupCardActivity.this,R.style.dialog);
                    View view = LayoutInflater.from(GroupCardActivity.this).inflate(R.layout.clear_profile,null);
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText("确定要将"+user.getName()+"禁言么？");
                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    cancel.setText("取消");
                    TextView sure = (TextView) view.findViewById(R.id.sure);
                    sure.setText("确认");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Turning the switch on was only a request, so cancelling returns it
                            // to off.
                            mute.setCheck(false);
                        }
                    });
                    sure.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            // Permission check on the viewer's role and the cached target role: a
                            // manager may not mute another manager or the owner, and both refusals
                            // reset the switch to off. For example, a manager viewing a Normal
                            // member reaches mute(true). An owner viewing a manager also reaches
                            // it, because only the viewer-is-manager cases are refused.
                            if (myMember.getType() == TeamMemberType.Manager && type == TeamMemberType.Manager) {

                                Toast.makeText(getApplicationContext(), "无权限", Toast.LENGTH_SHORT).show();
                                mute.setCheck(false);

                            } else if (myMember.getType() == TeamMemberType.Manager && type == TeamMemberType.Owner) {
                                Toast.makeText(getApplicationContext(), "禁言失败", Toast.LENGTH_SHORT).show();
                                mute.setCheck(false);
                            } else {
                                // mute flips the switch back by itself if the SDK call fails, so
                                // nothing more is needed here.
                                mute(true);
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    final Dialog dialog = new Dialog(GroupCardActivity.this,R.style.dialog);
                    View view = LayoutInflater.from(GroupCardActivity.this).inflate(R.layout.clear_profile,null);
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText("确定要取消"+user.getName()+"的禁言么？");
                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    cancel.setText("取消");
                    TextView sure = (TextView) view.findViewById(R.id.sure);
                    sure.setText("确认");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Cancelling an unmute restores the on state.
                            mute.setCheck(true);
                        }
                    });
                    sure.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            // Unmuting has no role check; confirming goes straight to mute(false).
                            mute(false);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        // Same confirmation pattern as the mute switch. The change goes through the app server
        // when TeamInfoActivity.isAdvanced is set and through TeamService otherwise. There is no
        // role check here, so refusals come only from the server or the SDK.
        administrators.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                if (checkState) {

                    final Dialog dialog = new Dialog(GroupCardActivity.this,R.style.dialog);
                    View view = LayoutInflater.from(GroupCardActivity.this).inflate(R.layout.clear_profile,null);
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText("确定要将"+user.getName()+"设为管理员？");
                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    cancel.setText("取消");
                    TextView sure = (TextView) view.findViewById(R.id.sure);
                    sure.setText("确认");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            administrators.setCheck(false);
                        }
                    });
                    sure.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (TeamInfoActivity.isAdvanced) {
                                // StartActivity.close is cleared before the progress UI appears.
                                // When the request ends, the handler or the Runnable's catch block
                                // either finishes DialogActivity.dialogActivity or sets close back
                                // to true.
                                StartActivity.close = false;
                                showProgress.showProgress(GroupCardActivity.this);
                                // The Runnable makes a blocking OkHttp call, so it must run off
                                // the main thread. Its result comes back through handler with what
                                // == 1.
                                new Thread(setGroupAdmin).start();
                            } else {
                                // Plain teams call the SDK directly with no progress UI, and
                                // addManagers sets the switch from its callback.
                                addManagers();
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    final Dialog dialog = new Dialog(GroupCardActivity.this,R.style.dialog);
                    View view = LayoutInflater.from(GroupCardActivity.this).inflate(R.layout.clear_profile,null);
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText("确定要取消"+user.getName()+"管理员身份？");
                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    cancel.setText("取消");
                    TextView sure = (TextView) view.findViewById(R.id.sure);
                    sure.setText("确认");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            administrators.setCheck(true);
                        }
                    });
                    sure.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (TeamInfoActivity.isAdvanced) {
                                StartActivity.close = false;
                                showProgress.showProgress(GroupCardActivity.this);
                                // The result comes back through handler with what == 2.
                                new Thread(cancelGroupAdmin).start();
                            } else {
                                // removeManagers sets the switch from its callback, turning it
                                // back on if the SDK refuses.
                                removeManagers();
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });
        Log.i("devlog","zoule");
    }

    /**
     * Sends the mute or unmute request for the viewed member through TeamService. On success the
     * switch stays as the user set it. On failure or exception it is set to the opposite of the
     * requested state, so a failed mute(true) turns it back off.
     */
    private void mute(final boolean mute) {
        NIMClient.getService(TeamService.class).muteTeamMember(tid, teamMember.getAccount(), mute).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {
                // The parameter mute shadows the switch field, so the switch is reached through
                // GroupCardActivity.this.
                GroupCardActivity.this.mute.setCheck(!mute);
            }

            @Override
            public void onException(Throwable exception) {
                GroupCardActivity.this.mute.setCheck(!mute);
            }
        });
    }

    /**
     * Reads the extras put in by start or startActivityForResult, then derives tid, role,
     * friendship and profile from the viewed member. isFriend and user come from SDK queries made
     * once here and are not refreshed while the card is open.
     */
    private void parseIntentData() {
        teamMember = (TeamMember) getIntent().getSerializableExtra(EXTRA_Team);
        myMember = (TeamMember) getIntent().getSerializableExtra("myMember");
        flag = getIntent().getStringExtra(EXTRA_Type);
        if (!TextUtils.isEmpty(flag)) {
            Log.i("devlog", "查看传过来的状态" + flag);
        }
        tid = teamMember.getTid();
        isFriend = NIMClient.getService(FriendService.class).isMyFriend(teamMember.getAccount());
        type = teamMember.getType();
        user = NIMClient.getService(UserService.class).getUserInfo(teamMember.getAccount());
    }

    /**
     * Dispatches on the identity of the clicked view. Homepage and report only open other screens,
     * while add, remove and transfer act on the member. Back closes the card.
     */
    @Override
    public void onClick(View v) {
        if (v == homePage) {
            Intent intent = new Intent(this,PersonalIntroduceActivity.class);
            // The viewed member's account is passed as saId so the homepage screen shows that
            // member.
            intent.putExtra("saId",teamMember.getAccount());
            intent.putExtra("source","0");
            startActivity(intent);

        } else if (v == report) {
            Intent in = new Intent();
            in.setClass(this,ReportActivity.class);
            in.putExtra("EXTRA_Team",teamMember);
            startActivity(in);

        } else if (v == add) {

            // The label set in initView decides the path: a friend gets a direct chat, and anyone
            // else goes to the friend-request screen.
            if (add.getText().toString().equals("发消息")){
                SessionHelper.init();
                SessionHelper.startP2PSession(this, teamMember.getAccount());
            } else {
                Intent in = new Intent();
                in.setClass(this, FriendVerificationActivity.class);
                // The viewer's profile supplies the name in the request nickname, so myMember must
                // be present in the intent.
                NimUserInfo myUser = NIMClient.getService(UserService.class).getUserInfo(myMember.getAccount());
                // For example, a team named "Team A" and a current user named "Bob" give 群聊“Team
                // A”的“Bob”.
                in.putExtra("nickName2","群聊“"+getIntent().getStringExtra("teamName") +"”的“"+myUser.getName()+"”");
                in.putExtra("selectId", user.getAccount());
                startActivity(in);
            }

        } else if (v == remove) {

            // Unlike the switch dialogs, this one stays cancelable, because cancelling has no
            // state to restore.
            final Dialog dialog = new Dialog(this,R.style.dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.clear_profile,null);
            dialog.setContentView(view);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText("确定要将" + user.getName() + "移出本群?");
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
                    // The cached type blocks removing a manager whatever the viewer's role. Once
                    // removeManagers or the server demotes the member, type becomes Normal and
                    // removal can proceed.
                    if (type == TeamMemberType.Manager) {
                        Toast.makeText(GroupCardActivity.this, "不能移除管理员", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else if (TeamInfoActivity.isAdvanced) {
                        StartActivity.close = false;
                        showProgress.showProgress(GroupCardActivity.this);
                        new Thread(leaveGroup).start();
                        dialog.dismiss();
                    } else {
                        onRemoveMember();
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } else if (v == transferGroup) {

            final Dialog dialog = new Dialog(this,R.style.dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.clear_profile,null);
            dialog.setContentView(view);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText("确定要将群主转让给" + user.getName() + "?");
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
            // Ownership transfer always goes through the server, whatever
            // TeamInfoActivity.isAdvanced says. The result arrives as what == 0.
            sure.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    StartActivity.close = false;
                    showProgress.showProgress(GroupCardActivity.this);
                    new Thread(changeGroupOwner).start();
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else if (v == back) {
            finish();
        }
    }

    /**
     * Grants the manager role to the viewed member alone through TeamService. Success turns the
     * switch on and caches Manager in type. Failure turns it off and shows the numeric error code
     * as a toast, while an exception only resets the switch.
     */
    private void addManagers() {
        List<String> accountList = new ArrayList<>();
        accountList.add(teamMember.getAccount());
        NIMClient.getService(TeamService.class).addManagers(tid, accountList).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> managers) {
                administrators.setCheck(true);
                type = TeamMemberType.Manager;
            }
            @Override
            public void onFailed(int code) {
                administrators.setCheck(false);
                Toast.makeText(GroupCardActivity.this, code + "", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onException(Throwable exception) {
                administrators.setCheck(false);
            }
        });
    }

    /**
     * Mirror of addManagers. Success turns the switch off and caches Normal. Failure turns it back
     * on with the code shown as a toast, and an exception turns it back on silently.
     */
    private void removeManagers() {
        List<String> accountList = new ArrayList<>();
        accountList.add(teamMember.getAccount());
        NIMClient.getService(TeamService.class).removeManagers(tid, accountList).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> members) {
                administrators.setCheck(false);
                type = TeamMemberType.Normal;
            }

            @Override
            public void onFailed(int code) {
                administrators.setCheck(true);
                Toast.makeText(GroupCardActivity.this, code + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                administrators.setCheck(true);
            }
        });
    }

    /**
     * Removes the viewed member through TeamService. Only on success is AddMemberToNormalGroup run
     * with "Leave" and the member's account. The card stays open on every outcome, and only the
     * exception path also dismisses DialogMaker's progress dialog.
     */
    public void onRemoveMember() {
        NIMClient.getService(TeamService.class).removeMember(tid, teamMember.getAccount()).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                //移除普通群群成员
                AddMemberToNormalGroup addMemberToNormalGroup = new AddMemberToNormalGroup(tid, "Leave", teamMember.getAccount());//代表退群Leave或加群Add
                addMemberToNormalGroup.findGroup();
                Toast.makeText(getApplicationContext(), "移除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(getApplicationContext(), "移除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "移除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the ownership transfer to the server on a worker thread. newownerId names the viewed
     * member, and saId is read from MainActivity.
     */
    Runnable changeGroupOwner = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            String url = Urls.changeGroupOwner;

            // Each server Runnable signs its form the same way: a fresh random uuid is sent
            // together with the SHA-512 of that uuid followed by MainActivity.token. The token
            // itself is therefore never sent, and every request carries a new sign value.
            RequestBody requestBody = new FormBody.Builder().add("groupId", tid)
                    .add("newownerId", teamMember.getAccount())
                    .add("saId", MainActivity.saId).add("leave", "2")
                    .add("uuid", uuid).add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();//创建表单请求体
            final Request request = new Request.Builder().url(url).header("Content-Type", "application/x-www-form-urlencoded").post(requestBody).build();//创建一个Request
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//发送请求并接收服务器返回的数据   执行Call,得到response
                String responseData;
                // A non-2xx response is closed and rethrown as IOException, so it takes the same
                // catch path as a network failure: no message reaches handler and only the
                // progress UI is closed.
                if (response.isSuccessful()) {
                    responseData = response.body().string();
                    Log.i("devlog", "转让群主==" + responseData);
                    // A missing retCode or retMessage makes getString throw JSONException, which
                    // is handled like any other failure.
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    // The bundle carries both strings to the main thread, and what = 0 selects the
                    // transfer branch in handler.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    String retMessage = jsonObject.getString("retMessage");
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    msg.setData(data);
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
            } catch (IOException e) {
                Log.i("devlog", "转让群主==" + e.toString());
                // With no handler message sent, the progress UI must be closed here. This repeats
                // the tail of handleMessage.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };


    /**
     * Same request shape as changeGroupOwner, with setAdminId naming the member to promote. The
     * result is posted with what = 1.
     */
    Runnable setGroupAdmin = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            String url = Urls.setGroupAdmin;

            RequestBody requestBody = new FormBody.Builder().add("groupId", tid)
                    .add("setAdminId", teamMember.getAccount()).add("saId", MainActivity.saId)
                    .add("uuid", uuid).add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();//创建表单请求体
            final Request request = new Request.Builder().url(url).header("Content-Type", "application/x-www-form-urlencoded").post(requestBody).build();//创建一个Request
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//发送请求并接收服务器返回的数据   执行Call,得到response
                String responseData;
                if (response.isSuccessful()) {
                    responseData = response.body().string();
                    Log.i("devlog", "群主设置群管理员==" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    String retMessage = jsonObject.getString("retMessage");
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
            } catch (IOException e) {
                Log.i("devlog", "群主设置群管理员==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("devlog", "群主设置群管理员==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Same request shape, with cancelAdminId naming the member to demote. The result is posted
     * with what = 2.
     */
    Runnable cancelGroupAdmin = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            String url = Urls.cancelGroupAdmin;

            RequestBody requestBody = new FormBody.Builder().add("groupId", tid)
                    .add("cancelAdminId", teamMember.getAccount()).add("saId", MainActivity.saId)
                    .add("uuid", uuid).add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();//创建表单请求体
            final Request request = new Request.Builder().url(url).header("Content-Type", "application/x-www-form-urlencoded").post(requestBody).build();//创建一个Request
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//发送请求并接收服务器返回的数据   执行Call,得到response
                String responseData;
                if (response.isSuccessful()) {
                    responseData = response.body().string();
                    Log.i("devlog", "群主取消群成员管理员身份==" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    String retMessage = jsonObject.getString("retMessage");
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    msg.setData(data);
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
                Log.i("devlog", "群主取消群成员管理员身份==" + e.toString());
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("devlog", "群主取消群成员管理员身份==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks the server to remove the viewed member, sending tid as neteaseGroupID and the member's
     * account as kickSaID. The result is posted with what = 3, and logs go under the kicklog tag
     * rather than devlog.
     */
    Runnable leaveGroup = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            String url = Urls.requestLeaveGroup;

            RequestBody requestBody = new FormBody.Builder().add("neteaseGroupID", tid) //网易云id
                    .add("kickSaID", teamMember.getAccount())//成员ID
                    .add("saId", MainActivity.saId).add("uuid", uuid).add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();//创建表单请求体
            final Request request = new Request.Builder().url(url).header("Content-Type", "application/x-www-form-urlencoded").post(requestBody).build();//创建一个Request
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//发送请求并接收服务器返回的数据   执行Call,得到response
                String responseData;
                if (response.isSuccessful()) {
                    responseData = response.body().string();
                    Log.i("kicklog", "群踢人==" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    String retMessage = jsonObject.getString("retMessage");
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    msg.setData(data);
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
            } catch (IOException e) {
                Log.i("kicklog", "群踢人==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("kicklog", "群踢人==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };

    private Boolean checked = false;
    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs there. That lets the Runnables update switches and start
     * activities by posting messages. msg.what picks the request: 0 is transfer, 1 set manager, 2
     * cancel manager and 3 remove.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            String retMessage = data.getString("retMessage");
            switch (msg.what) {
                case 0:
                    // "200" means the transfer succeeded: result code 100 goes back to a caller
                    // that used startActivityForResult, and the card closes.
                    if (retCode.equals("200")) {
                        Toast.makeText(getApplicationContext(), "转让成功", Toast.LENGTH_SHORT).show();
                        flag = "2";//转让那个人为普通群成员
                        Intent intent = new Intent();
                        setResult(100, intent);
                        finish();
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "转让失败", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("500")) {
                        Toast.makeText(getApplicationContext(), "转让失败", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // Code "8888" in any branch starts LoginActivity in a fresh task, clearing
                        // the existing stack, and passes a status extra.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("9999")) {
                        // Only the transfer branch handles "9999". In every branch, codes with no
                        // case change nothing but the progress UI.
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    if (retCode.equals("200")) {
                        // Case 1 mirrors addManagers: "200" turns the switch on and caches
                        // Manager. "199" shows the server's retMessage and resets the switch, and
                        // "500" resets it silently.
                        administrators.setCheck(true);
                        type = TeamMemberType.Manager;
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), retMessage, Toast.LENGTH_SHORT).show();
                        administrators.setCheck(false);
                    } else if (retCode.equals("500")) {
                        administrators.setCheck(false);

                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 2:
                    // "200" turns the switch off and caches Normal, and "500" turns it back on.
                    if (retCode.equals("200")) {
                        administrators.setCheck(false);
                        type = TeamMemberType.Normal;
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "解除管理员成功", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("500")) {
                        Toast.makeText(getApplicationContext(), "解除管理员失败", Toast.LENGTH_SHORT).show();
                        administrators.setCheck(true);
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 3:
                    // A successful server removal closes the card. Failure codes only show a
                    // toast.
                    if (retCode.equals("200")) {
                        Toast.makeText(getApplicationContext(), "移除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "移除失败", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("500")) {
                        Toast.makeText(getApplicationContext(), "移除失败", Toast.LENGTH_SHORT).show();

                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
            }
            // Runs after every message whatever the code, ending the progress UI that was started
            // when the request was sent.
            if (DialogActivity.dialogActivity != null ) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0,0);
            } else {
                StartActivity.close = true;
            }
        }
    };
}
