/*
 * Loads the saved login fields into static strings, builds a three-page ViewPager kept in step
 * with a radio group, and puts the second and third pages and the publish and group buttons behind
 * a login dialog for guests. Guest mode is marked by saId "-1", set when the launch action is
 * "fromGuang" or no saId was saved. For any other account it logs in to NIM with saId and a token
 * from the intent or preferences; on success it saves the account and starts watching the system
 * message unread count.
 */
package com.garnedor.mep.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.garnedor.mep.adapter.fragmentPagerAdapter;
import com.garnedor.mep.config.preference.Preferences;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.fragment.ContactFragment;
import com.garnedor.mep.fragment.MineFragment;
import com.garnedor.mep.fragment.NewHomeFragment;
import com.garnedor.mep.letterView.SystemMessageUnreadManager;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;

import java.util.ArrayList;
import java.util.List;

import reminder.ReminderManager;

/**
 * 主界面：首页、人脉、我的三个标签页，发布和群聊入口
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    // 未登录时为空串：登录页的版本检查在 MainActivity 打开之前就用它们签名
    public static String saId = "";
    public static String token = "";
    public static String phoneNum = "";

    private ViewPager vp;
    private RadioGroup rg;
    private RadioButton rb_home;
    private RadioButton rb_contact;
    private RadioButton rb_mine;
    private List<Fragment> fragments;

    /**
     * 系统通知（好友申请）未读数变化：记下并通知提醒，通讯录“新的朋友”条目随之刷新
     */
    private static Observer<Integer> sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer unreadCount) {
            SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unreadCount);
            ReminderManager.getInstance().updateContactUnreadNum(unreadCount);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 读取本地保存的登录信息；随便逛逛时为游客
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        // Missing keys read as "", which the next check turns into guest mode.
        saId = preferences.getString("saId", "");
        token = preferences.getString("token", "");
        phoneNum = preferences.getString("phoneNum", "");
        // Example: launched with action "fromGuang" while a saId "123" is saved, saId becomes
        // "-1", so the tab guards show the login dialog and no NIM login runs.
        if ("fromGuang".equals(getIntent().getStringExtra("action")) || saId.equals("")) {
            saId = "-1";
        }

        vp = (ViewPager) findViewById(R.id.main_vp);
        rg = (RadioGroup) findViewById(R.id.main_rg);
        rb_home = (RadioButton) findViewById(R.id.main_rb_home);
        rb_contact = (RadioButton) findViewById(R.id.main_rb_contact);
        rb_mine = (RadioButton) findViewById(R.id.main_rb_mine);

        fragments = new ArrayList<Fragment>();
        fragments.add(new NewHomeFragment());
        fragments.add(new ContactFragment());
        fragments.add(new MineFragment());
        // A limit of two keeps all three fragments alive, so switching tabs does not rebuild them.
        vp.setOffscreenPageLimit(2);
        vp.setAdapter(new fragmentPagerAdapter(getSupportFragmentManager(), fragments));
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Maps page index to radio child index by skipping child 1: page 0 checks child 0,
            // page 1 checks child 2, page 2 checks child 3.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rg.getChildAt(position == 0 ? 0 : position + 1)).setChecked(true);
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setCurrentItem with false switches pages without the slide animation.
                if (checkedId == R.id.main_rb_home) {
                    vp.setCurrentItem(0, false);
                } else if (checkedId == R.id.main_rb_contact) {
                    // A guest who taps this tab gets the login dialog, and checking home again
                    // re-enters this listener and returns to page 0.
                    if (isGuest()) {
                        rb_home.setChecked(true);
                    } else {
                        vp.setCurrentItem(1, false);
                    }
                } else if (checkedId == R.id.main_rb_mine) {
                    if (isGuest()) {
                        rb_home.setChecked(true);
                    } else {
                        vp.setCurrentItem(2, false);
                    }
                }
            }
        });
        // 发布
        findViewById(R.id.main_publish).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!isGuest()) {
                    startActivity(new Intent(MainActivity.this, PublishActivity.class));
                }
            }
        });
        // 群聊
        findViewById(R.id.main_group).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!isGuest()) {
                    startActivity(new Intent(MainActivity.this, GroupActivity.class));
                }
            }
        });

        // 云信登录：账号为 saId，token 来自启动页或本地保存的 neteaseToken
        if (!saId.equals("-1")) {
            String neteaseToken = getIntent().getStringExtra("neteaseToken");
            // A missing extra falls back to the token saved in preferences, or "" when none is
            // saved.
            if (neteaseToken == null) {
                neteaseToken = preferences.getString("neteaseToken", "");
            }
            loginNim(saId, neteaseToken);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 推送消息里的“个人中心”消息
        if (TongZhiActivity.toMineFragment) {
            TongZhiActivity.toMineFragment = false;
            rb_mine.setChecked(true);
        }
    }

    /**
     * 游客时提示登录
     */
    private boolean isGuest() {
        // Shows the dialog as a side effect, so callers only need the boolean to skip their
        // action.
        if (saId.equals("-1")) {
            Dialog dialog = new LoginDialog(MainActivity.this, R.style.dialog);
            dialog.show();
            return true;
        }
        return false;
    }

    private void loginNim(final String account, final String neteaseToken) {
        NimUIKit.doLogin(new LoginInfo(account, neteaseToken), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                Log.i(TAG, "nim login success");
                // The account and token are stored only after NIM confirms the login.
                MyCache.setAccount(account);
                Preferences.saveUserAccount(account);
                Preferences.saveUserToken(neteaseToken);
                // 登录后先取一次未读数，之后随云信的通知更新
                NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountChangedObserver, true);
                sysMsgUnreadCountChangedObserver.onEvent(NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock());
                // 新消息的状态栏通知
                NIMClient.updateStatusBarNotificationConfig(MyCache.getNotificationConfig());
            }

            @Override
            public void onFailed(int code) {
                // A failed or thrown login is only logged; the screen stays open.
                Log.i(TAG, "nim login failed " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.i(TAG, "nim login exception " + exception);
            }
        });
    }
}
