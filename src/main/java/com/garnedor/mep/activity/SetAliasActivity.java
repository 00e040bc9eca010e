/*
 * Edits the alias of one friend, whose account arrives in the intent extra "id". The box is
 * prefilled from the cached friend's alias, or shows a hint when no alias is cached. Save checks
 * the network first, then sends the ALIAS field update through the NIM FriendService. On code 200
 * it returns the new text to the caller with RESULT_OK and finishes; otherwise it shows a toast
 * and stays open. A touch that ends on the box's right-hand drawable clears the text.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友设置备注名
 */
public class SetAliasActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private ImageView back;
    private TextView save;
    private Map<Integer, UserInfoFieldEnum> fieldMap;
    private String account;

    private Friend friend;
    //编辑的别名。
    private EditText alias;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alias);
        // Read once here and used both for the cache lookup and for the update request.
        account = getIntent().getStringExtra("id");
        findView();
        // friend is null when the account is not in the cache; the hint branch below then runs.
        friend = FriendDataCache.getInstance().getFriendByAccount(account);
        //设置文本大小。
        alias.setTextSize(35);
        if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
            alias.setText(friend.getAlias());
        } else {
            //setHint（）方法可用来设置提示内容，通过setHintTextColor()方法可以设置提示内容的颜色
            alias.setHint("请输入备注名...");
        }
    }

    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        save = (TextView) findViewById(R.id.save);
        alias = (EditText) findViewById(R.id.aliased);

        back.setOnClickListener(this);
        save.setOnClickListener(this);
        alias.setOnTouchListener(this);
    }


    @Override
    public void onClick(View v) {
        // Buttons are matched by view reference, not by id.
        if (v == back) {
            finish();
        } else if (v == save) {
            //判断网络是否可用
            if (!NetworkUtil.isNetAvailable(this)) {
                // Without a network the method returns before any request is built.
                Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                return;
            }
            //设置别名一样通过更新好友fileds的方法，将备注名的标识添加到map当中
            final Map<FriendFieldEnum, Object> map = new HashMap<>();
            // The text is sent as entered, untrimmed; an empty box sends an empty alias.
            map.put(FriendFieldEnum.ALIAS, alias.getText().toString());
            // This uses the account passed in the intent, so it does not depend on the account
            // being found in the cache in onCreate.
            NIMClient.getService(FriendService.class).updateFriendFields(account,map)
                    .setCallback(new RequestCallbackWrapper<Void>() {
                        @Override
                        public void onResult(int code, Void result, Throwable exception) {
                            DialogMaker.dismissProgressDialog();
                            //更新好友Fields成功。
                            if (code == 200) {
                                // A fresh result intent carries only the alias text.
                                Intent it = new Intent();
                                it.putExtra("nickName", alias.getText().toString());
                                // The caller receives the new alias under "nickName".
                                setResult(RESULT_OK, it);
                                Toast.makeText(SetAliasActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // On failure the activity stays open with the text unchanged, so
                                // the user can tap save again.
                                Toast.makeText(SetAliasActivity.this, "设置失败请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
             }
        }


    /**
     * onTouch(View v, MotionEvent event) ⽤于监听视图是否被触摸到，可是我们现在想监听editText内部按钮的点击，让其清空按钮的文本信息。
     * @param v 触摸事件作用的View视图。
     * @param event 传递的触摸事件。
     * @return 始终返回false，不消费该触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //获得Drawable复合式的图形
        Drawable rightDrawable = alias.getCompoundDrawables()[2];

        //如果右边没有图片，不再处理
        if (rightDrawable == null) {
            // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the right
            // drawable; with none set, the touch is left to the EditText.
            return false;
        }
        // Only the release of a touch is checked, so a press that started elsewhere still clears
        // if it is released over the drawable.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getX is relative to the view, and the drawable's left edge sits at width minus right
            // padding minus its width. For example, width 600, padding 20 and drawable 48 give
            // 532, so a release at x 540 clears the text and one at 500 does not.
            if (event.getX() > alias.getWidth() - alias.getPaddingRight() - rightDrawable.getIntrinsicWidth()) {
                    alias.setText("");
            }
        }

        // Returning false lets the EditText handle the touch as well, so focus and cursor
        // placement still work.
        return false;
    }
}
