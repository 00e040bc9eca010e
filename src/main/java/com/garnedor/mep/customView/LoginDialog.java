/*
 * Asks a guest to sign in. Confirming closes the dialog and opens the login page in a cleared
 * task; cancelling only closes it.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.LoginActivity;

/**
 * 游客(saId为"-1")点到要登录才能用的功能时弹出，提示先登录
 */
public class LoginDialog extends Dialog {

    private Context context;
    private TextView text_no, text_yes;

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        // Only the two buttons close the dialog; a tap outside does nothing, though this call
        // leaves the back key alone.
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        text_no = (TextView) findViewById(R.id.text_no);
        // Both buttons use the same listener class, which tells them apart by view id.
        text_no.setOnClickListener(new clickListener());
        text_yes = (TextView) findViewById(R.id.text_yes);
        text_yes.setOnClickListener(new clickListener());
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.text_yes:
                    dismiss();
                    // 游客的页面全部关掉，登录成功后LoginActivity重新打开MainActivity
                    Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // NEW_TASK also lets this start work when the dialog was built with a Context
                    // that is not an Activity.
                    context.startActivity(intent);
                    break;
                case R.id.text_no:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
