/*
 * Prompts for identity verification, with the source value from the constructor choosing the
 * message, button labels and where the confirm button leads. init sets the texts once, and one
 * listener class handles the confirm, enterprise and cancel views by id. Confirm opens
 * CompanyVerifyActivity for 1 and PersonalVerifyActivity for 2 and 3, while 4 opens a second
 * dialog of this class with source 3; the enterprise view opens CompanyVerifyActivity and cancel
 * only dismisses.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.CompanyVerifyActivity;
import com.garnedor.mep.activity.PersonalVerifyActivity;

public class GoCertificationDialog extends Dialog {

    private Context context;
    private TextView text_title,text_no,text_yes,qiye;
    private View line;
    /**
     * Only 1 to 4 change anything; any other value leaves the layout's texts in place and makes
     * confirm just dismiss.
     */
    private int source;
    private String TAG="GoCertificationDialog";
    private String qy="本订单的发布者要求抢单者必须是企业身份，您可以去“我的”-企业身份，做资料提交，企业身份审核通过后，再来这里抢单";
    private String gr="本订单的发布者要求抢单者必须是企业身份与个人身份，是否前往认证？";
    private String other="认证个人后，才能认证企业哦~";

    public GoCertificationDialog(Context context, int theme,int source) {
        super(context, theme);
        this.context = context;
        this.source=source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_go_certification);
        setCanceledOnTouchOutside(false);
        init();
    }


    private void init() {
        line=findViewById(R.id.line);
        qiye=(TextView)findViewById(R.id.qiye);
        qiye.setOnClickListener(new clickListener());
        text_no=(TextView)findViewById(R.id.text_no);
        text_no.setOnClickListener(new clickListener());
        text_yes=(TextView)findViewById(R.id.text_yes);
        text_yes.setOnClickListener(new clickListener());
        text_title=(TextView)findViewById(R.id.text_title);

        if (source==1){
            text_title.setText(qy);
            text_yes.setText("企业认证");
        }
        if (source==2){
            text_title.setText(gr);
            // Only source 2 makes the enterprise option and its divider visible here, so it is the
            // case that offers both verification paths at once.
            qiye.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        if (source==3){
            text_title.setText(other);
            text_yes.setText("去认证");
        }
        // Source 4 shows the same texts as source 1 but differs on confirm, chaining to the
        // personal verification prompt instead of opening enterprise verification.
        if (source==4){
            text_title.setText(qy);//去企业认证
            text_yes.setText("企业认证");
        }
    }

    private class clickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.text_yes:
                    dismiss();
                    if (source==1){
                        text_title.setText(qy);
                        Intent intent=new Intent(context, CompanyVerifyActivity.class);
                        context.startActivity(intent);
                    }
                    if (source==2){
                        text_title.setText(gr);

                        Intent intent=new Intent(context, PersonalVerifyActivity.class);
                        context.startActivity(intent);
                    }
                    if (source==3){
                        text_title.setText(other);
                        Intent intent=new Intent(context, PersonalVerifyActivity.class);
                        context.startActivity(intent);
                    }
                    if (source==4){
                        text_title.setText(other);
                        // The new dialog uses source 3, so its confirm then leads to
                        // PersonalVerifyActivity, in line with the message that the personal step
                        // comes before the enterprise one.
                        GoCertificationDialog dialog=new GoCertificationDialog(context, R.style.dialog,3);
                        dialog.show();
                    }
                    break;
                case R.id.qiye:
                    dismiss();
                    Intent intent=new Intent(context, CompanyVerifyActivity.class);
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
