/*
 * Confirms leaving the publish page. Confirming closes the dialog and finishes the page,
 * cancelling closes only the dialog, and taps outside do not dismiss it.
 */
package com.garnedor.mep.customView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnedor.mep.R;

/**
 * 发布页点返回时确认是否放弃本次发布：确定关闭发布页，取消留在发布页
 */
public class PublishReturnDialog extends Dialog {

    private Context context;
    private TextView text_cancel, text_yes;

    public PublishReturnDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_publish_return);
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
            switch (view.getId()) {
                case R.id.text_yes:
                    // The Context given to the constructor must be the publish Activity itself,
                    // because the next line casts it. Dismissing first means the dialog does not
                    // outlive its window.
                    dismiss();
                    ((Activity) context).finish();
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
