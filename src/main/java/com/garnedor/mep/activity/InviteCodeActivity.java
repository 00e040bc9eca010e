/*
 * Shows the user's own saId as an invite code and offers two ways to share it. initView fills in
 * the code, wires back to finish, and sends the bound button to InviteFriendActivity. It also
 * gives invite_friend a dialog that either opens an SMS draft or copies the same invitation text,
 * with the saId appended, to the clipboard. onResume and onPause report the screen to Umeng
 * analytics.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.umeng.analytics.MobclickAgent;

public class InviteCodeActivity extends AppCompatActivity {

    private ImageView back;
    private TextView my_code;
    private TextView invite_friend;
    private TextView bound;
    /**
     * Exposes the running instance as a static field; set in onCreate.
     */
    public static  Activity inviteCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        inviteCode=this;
        initView();
    SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
     // Reads the invitation code saved in the data preferences only to log it, with empty text
     // when none is saved.
     Log.i("devlog2","填过的邀请码"+ sp.getString("invitationCode",""));
    }

    private void initView() {
        my_code = (TextView) findViewById(R.id.my_code);
        my_code.setText(MainActivity.saId);
        invite_friend = (TextView) findViewById(R.id.invite_friend);
        // This listener is replaced at the end of initView, so invite_friend ends up opening the
        // share dialog, not InviteFriendActivity.
        invite_friend.setOnClickListener(onClickListener);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bound = (TextView) findViewById(R.id.bound);
        bound.setOnClickListener(onClickListener);
        // Replaces the listener set earlier; the bound button keeps onClickListener.
        invite_friend.setOnClickListener(onClickListener2);
    }
    View.OnClickListener onClickListener2 =new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            final Dialog dialog = new Dialog(InviteCodeActivity.this, R.style.dialog);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.message_layout, null);
            dialog.setContentView(view);
            TextView send = (TextView) view.findViewById(R.id.send);
            TextView copy = (TextView) view.findViewById(R.id.copy);
            TextView inviteCode=(TextView)view.findViewById(R.id.inviteCode);
            // The dialog's copy of the code comes from MainActivity.saId, the same value shown on
            // the page.
            inviteCode.setText(MainActivity.saId);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with an empty smsto: URI opens an SMS composer with no
                    // recipient, prefilled through the sms_body extra.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse("smsto:"));
                    sendIntent.putExtra("sms_body", "我发现个新的手机软件——脉搏智造App，这儿有你正在找的订单和耗材，你也下一个吧：http://www.app.example 。安装后直接加我为好友，注册界面别忘了输入我的推荐码："+MainActivity.saId);
                    startActivity(sendIntent);
                    dialog.dismiss();
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the same message text as the SMS on the clipboard, then closes the
                    // dialog.
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText("我发现个新的手机软件——脉搏智造App，这儿有你正在找的订单和耗材，你也下一个吧：http://www.app.example 。安装后直接加我为好友，注册界面别忘了输入我的推荐码："+MainActivity.saId);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    View.OnClickListener onClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            Intent intent = new Intent(getApplicationContext(), InviteFriendActivity.class);
            startActivity(intent);
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
