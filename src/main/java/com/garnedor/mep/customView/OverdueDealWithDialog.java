/*
 * Shown when publishing is blocked by overdue posts. Confirming closes the dialog and opens the
 * user's publish list, cancelling only closes it, and taps outside are ignored.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.MyPublishActivity;

/**
 * 发布前校验(addDemandVerification)返回有逾期未处理的发布时弹出：取消只关弹窗，去处理打开我的发布
 */
public class OverdueDealWithDialog extends Dialog {

    private Context context;
    private TextView text_cancel, text_yes;

    public OverdueDealWithDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overdue_deal_with);
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_cancel.setOnClickListener(new clickListener());
        text_yes = (TextView) findViewById(R.id.text_yes);
        text_yes.setOnClickListener(new clickListener());
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The two buttons share one listener class and are told apart by view id; any other id
            // does nothing.
            switch (view.getId()) {
                case R.id.text_yes:
                    dismiss();
                    // No flags are set, so the stored Context must be able to start an activity
                    // directly, and the list opens on the caller's task.
                    Intent intent = new Intent(context, MyPublishActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.text_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
