/*
 * Friend profile screen for the account passed in by start: it loads the avatar and display name,
 * then wires four actions. The homepage and alias buttons open other screens with the account as
 * an extra; the alias screen is started for a result with REQUEST_ALIAS so onActivityResult can
 * re-read the display name after a save. Send message opens a one-to-one chat through
 * SessionHelper, and delete asks for confirmation in a SelectDialog before deleteFriend removes
 * the friend and closes the screen on success.
 */
package com.garnedor.mep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.SelectDialog;
import com.garnedor.mep.letterView.SessionHelper;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

/**
 * 好友资料：头像和名称（有备注时显示备注），个人主页，设置备注，发消息，删除好友。
 */
public class UserProfileActivity extends AppCompatActivity {
    private static final String EXTRA_ACCOUNT = "account";
    /**
     * Request code matched in onActivityResult to tell the alias screen's result apart from any
     * other.
     */
    private static final int REQUEST_ALIAS = 1;
    private String account;
    private TextView back;
    private HeadImageView head;
    private TextView name;
    private TextView homepage, alias, sendMessage, delete;

    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        back = (TextView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, UserProfileActivity.this);
        head = (HeadImageView) findViewById(R.id.user_profile_head);
        name = (TextView) findViewById(R.id.user_profile_name);
        homepage = (TextView) findViewById(R.id.user_profile_homepage);
        alias = (TextView) findViewById(R.id.user_profile_alias);
        sendMessage = (TextView) findViewById(R.id.user_profile_send_message);
        delete = (TextView) findViewById(R.id.user_profile_delete);
        head.loadBuddyAvatar(account);
        // Read here and again only after the alias screen returns RESULT_OK; other name changes
        // are not picked up while this screen stays open.
        name.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));

        //个人主页
        homepage.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, PersonalIntroduceActivity.class);
                // The extra keys saId and source must match what PersonalIntroduceActivity reads;
                // the friend's account goes in as saId.
                intent.putExtra("saId", account);
                intent.putExtra("source", "0");
                startActivity(intent);
            }
        });
        //设置备注
        alias.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, SetAliasActivity.class);
                // The alias screen receives the friend's account under the key id.
                intent.putExtra("id", account);
                startActivityForResult(intent, REQUEST_ALIAS);
            }
        });
        //发消息
        sendMessage.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                SessionHelper.init();
                SessionHelper.startP2PSession(UserProfileActivity.this, account);
            }
        });
        //删除好友
        delete.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Deletion runs only when the red item is tapped; the dialog is built cancelable,
                // including by touching outside it.
                new SelectDialog(UserProfileActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setTitle("删除好友后将同时解除双方的好友关系")
                        .setCanceledOnTouchOutside(true)
                        .addSelectItem("删除好友", SelectDialog.SelectItemColor.Red, new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                deleteFriend();
                            }
                        }).show();
            }
        });
    }

    private void deleteFriend() {
        // On success the profile is closed with finish, since the friend relation is gone; on
        // failure or exception only a toast shows and the screen stays open.
        NIMClient.getService(FriendService.class).deleteFriend(account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SetAliasActivity 以 RESULT_OK 返回新备注 nickName；清空备注时显示原名
        if (requestCode == REQUEST_ALIAS && resultCode == RESULT_OK) {
            // The returned Intent is not read; the name comes from a fresh cache lookup for the
            // account.
            name.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));
        }
    }
}
