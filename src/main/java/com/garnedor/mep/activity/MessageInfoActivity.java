/*
 * Shows the details screen of a one-to-one chat for the account passed in the EXTRA_ACCOUNT extra,
 * which startActivity puts there. findViews runs in onCreate and again on each onResume; it
 * refreshes the avatar and display name and sets the click handlers. Tapping the contact opens a
 * profile screen, the back icon closes this screen, and the clear item asks for confirmation.
 * Confirming clears the P2P chat history through the messaging SDK, tells MessageListPanelHelper
 * to drop the displayed messages, and finishes. Another item opens the cloud history for the same
 * account.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.customView.SelectDialog;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.session.helper.MessageListPanelHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zhy.autolayout.AutoRelativeLayout;

public class MessageInfoActivity extends Activity implements View.OnClickListener{
    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    private static final int REQUEST_CODE_NORMAL = 1;
    private String account;   // 聊天对象账号
    private TextView clear;   //清除聊天记录
    /**
     * Created in onCreate. inputDialog fills it with a bottom-sheet layout, and both confirm paths
     * dismiss it.
     */
    private Dialog dialog;
    private TextView title; //标题
    private TextView see_cloud_record; //查看云上消息记录
    private ImageView back;

    /**
     * Entry point for callers. The account string becomes the only input this screen reads.
     */
    public static void startActivity(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, MessageInfoActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_info_activity);
        dialog = new Dialog(this);
        // If the extra is missing, account stays null and is passed unchanged to every later SDK
        // and screen call.
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        Log.i("lisiqi","传过来的ID值=="+account);
        findViews();
        title = (TextView) findViewById(R.id.title);
        title.setText("聊天详情");
        see_cloud_record = (TextView) findViewById(R.id.see_cloud_record);
        see_cloud_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到云端聊天记录
                MessageHistoryActivity.start(MessageInfoActivity.this, account, SessionTypeEnum.P2P);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here refreshes the name and avatar after returning from a profile screen; the
        // listeners are replaced each time.
        findViews();
    }
    private void findViews() {
        AutoRelativeLayout friendLayout = (AutoRelativeLayout) findViewById(R.id.message_info_friends_layout);
        HeadImageView header = (HeadImageView) findViewById(R.id.message_info_friends_icon);
        TextView mName = (TextView)findViewById(R.id.message_info_friends_name);
        clear = (TextView) findViewById(R.id.message_info_friends_clear_chat);
        back = (ImageView) findViewById(R.id.back);
        //更新头像和名称
        header.loadBuddyAvatar(account);
        mName.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));

        //个人信息跳转
        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    updateUserOperatorView();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPictureMenu();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    //清除聊天记录
    public void inputDialog(String title) {
        // Builds the confirmation sheet into the shared dialog. Its ok and cancel buttons route to
        // this activity's onClick, and the window is pinned to the bottom at full width with the
        // ShareDialog animation.
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).
                inflate(R.layout.layout_camera_control, null);
        TextView textView = (TextView) root.findViewById(R.id.dialog_title);
        textView.setText(title);
        root.findViewById(R.id.ok_btn).setOnClickListener(this);
        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogWindow.setWindowAnimations(R.style.ShareDialog);
        dialog.show();
    }
    private void openUserProfile() {
        UserProfileActivity.start(this, account);
        Log.i("lisiqi","好友ID=="+account);
    }
    //跳转到用户信息
    private void updateUserOperatorView() {
        // Friends open UserProfileActivity. Others open UserInfoActivity with the account as its
        // userId text, which UserInfoActivity reads with getStringExtra.
        if (NIMClient.getService(FriendService.class).isMyFriend(account)) {
            // 如果是好友，跳转至个人资料页面
            openUserProfile();
        } else {
            Intent intent = new Intent();
            intent.putExtra("userId", account);
            intent.setClass(this, UserInfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // Order matters: the stored history is cleared first, then the panel helper is
                // notified so an open chat view drops its messages, then this screen closes.
                NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
                MessageListPanelHelper.getInstance().notifyClearMessages(account);
                dialog.dismiss();
                finish();
                break;
            case R.id.cancel_btn:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    public void showSelectPictureMenu(){
        // Uses SelectDialog instead of inputDialog. Only the 确定 item has an action, and it runs
        // the same clear, notify and finish steps as the ok button.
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
                        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
                        MessageListPanelHelper.getInstance().notifyClearMessages(account);
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }
}
