/*
 * Shows a message passed in at construction inside a dialog that ignores touches outside it;
 * tapping the close image dismisses it and, through OrderDetailsActivity's static activity field,
 * closes that screen too.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.OrderDetailsActivity;

public class GivingDialog extends Dialog {

    private TextView text_botton;
    private ImageView image_finish;
    private Context context;
    private String retMessage;

    public GivingDialog(Context context, int theme,String retMessage) {
        super(context, theme);
        this.context = context;
        this.retMessage=retMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_giving);
        setCanceledOnTouchOutside(false);
        // init has to follow setContentView, since findViewById searches the inflated layout and
        // would return null before it.
        init();
    }


    private void init() {
        image_finish=(ImageView)findViewById(R.id.image_finish);
        image_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing also ends OrderDetailsActivity with result code 1 through its static
                // field, when that screen is open.
                dismiss();
                if (OrderDetailsActivity.activity != null) {
                    Intent intent=new Intent();
                    // The empty intent carries no extras, so the caller receives only result code
                    // 1.
                    OrderDetailsActivity.activity.setResult(1,intent);
                    OrderDetailsActivity.activity.finish();
                }
            }
        });
        text_botton=(TextView)findViewById(R.id.text_botton);
        // Concatenating with an empty string shows a null message as the text null instead of
        // passing null to setText.
        text_botton.setText(retMessage+"");

    }
}
