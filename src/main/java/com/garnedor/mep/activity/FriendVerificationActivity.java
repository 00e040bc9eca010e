/*
 * Lets the user send a friend request to the account passed in as selectId, with an editable note
 * prefilled from a nickname. onCreate gets the nickname from the nickName2 extra, or from the data
 * preferences file when that extra is missing. It then wires the submit and back buttons. Submit
 * passes the edited text to addFriend, which checks the network, shows a progress dialog and calls
 * the NIM FriendService. Each of the three callback outcomes dismisses that dialog before showing
 * a toast, and only success closes the screen.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

public class FriendVerificationActivity extends Activity {
    private TextView submit;
    private ImageView back;
    private EditText friendVerification;
    /**
     * Account ID of the person to add, read from the selectId extra and used as the target in
     * AddFriendData; it stays null if the extra is missing.
     */
    private String selectId;
    /**
     * Name placed after 我是 in the default note; addFriend reuses it when the user clears the text
     * box.
     */
    private String nickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_verify);

        submit = (TextView) findViewById(R.id.submit_btn);
        back = (ImageView) findViewById(R.id.back);
        friendVerification = (EditText) findViewById(R.id.edit_verify); // 验证信息

        selectId = getIntent().getStringExtra("selectId");
        if (getIntent().getStringExtra("nickName2") != null) {
            nickName = getIntent().getStringExtra("nickName2");
        } else {// 使用本地保存的昵称
            SharedPreferences sp2 = getSharedPreferences("data",
                    MODE_PRIVATE);
            // The default is the literal string null, so with no stored nickname the prefill reads
            // 我是null.
            nickName = sp2.getString("nickName", "null");
        }
        friendVerification.setText("我是" + nickName);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always passes false, so every request from this screen uses VERIFY_REQUEST
                // rather than DIRECT_ADD.
                addFriend(friendVerification.getText().toString(), false);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //添加好友
    private void addFriend(String msg, boolean addDirectly) {
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        VerifyType type = addDirectly ? VerifyType.DIRECT_ADD : VerifyType.VERIFY_REQUEST;
        String msgnew = msg;
        // An emptied text box falls back to the same 我是 plus nickname note used for the prefill;
        // text made only of spaces is sent unchanged.
        if (msg.equals("")) {
            msgnew = "我是" + nickName;
        }
        DialogMaker.showProgressDialog(this, "", true);
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(selectId, type, msgnew))
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(FriendVerificationActivity.this, "添加好友请求发送成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        DialogMaker.dismissProgressDialog();
                        // Code 408 gets the network-unavailable message; any other code is shown
                        // raw, so a failure with 500 shows on failed:500. The screen stays open so
                        // the user can retry.
                        if (code == 408) {
                            Toast.makeText(FriendVerificationActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FriendVerificationActivity.this, "on failed:" + code, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        Log.e(FriendVerificationActivity.class.getName(), "addFriend exception", exception);
                        Toast.makeText(FriendVerificationActivity.this, "on exception:" + exception, Toast.LENGTH_SHORT).show();
                    }
                });
        // Logged as soon as the request is queued, before any callback has run.
        Log.i(FriendVerificationActivity.class.getName(), "onAddFriendByVerify");
    }
}
