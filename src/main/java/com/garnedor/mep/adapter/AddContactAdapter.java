/*
 * Feeds a list of AddItem rows into a list widget, showing each item's title, invite label and
 * number. The label text decides the row's look: "添加" (add) rows become a green clickable button,
 * "已添加" (added) rows a plain grey label, and any other text keeps the layout's defaults. Clicking
 * an add button compares the row's number with MainActivity.phoneNum. It then either shows a toast
 * or opens a transparent verification dialog, whose submit button needs non-blank input before it
 * closes.
 */
package com.garnedor.mep.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.AddItem;
import com.garnedor.mep.R;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.customView.OnMultiClickListener;

import java.util.ArrayList;

public class AddContactAdapter extends BaseAdapter {
    /**
     * The constructor replaces this list with its argument. A null argument is tolerated by
     * getCount, which then reports zero rows.
     */
    private ArrayList<AddItem> list =new ArrayList<AddItem>();
    private Context context;
    public AddContactAdapter(Context context, ArrayList<AddItem> list){
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays tied to the same item while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so no label colour,
        // background or listener from another row can carry over.
        View v= LayoutInflater.from(context).inflate(R.layout.add_item_layout,null);
        TextView title=(TextView) v.findViewById(R.id.title);
        TextView yaoqing=(TextView) v.findViewById(R.id.yaoqing);
        TextView num=(TextView)v.findViewById(R.id.number);
        title.setText(list.get(position).getTitle());
        yaoqing.setText(list.get(position).getYaoqing());
        num.setText(list.get(position).getNum());
        // The branch follows the text just set from getYaoqing. For example, a yaoqing of "添加"
        // gives white text on the green invite background plus a click handler.
        if (yaoqing.getText().toString().equals("添加")){
            yaoqing.setTextColor(Color.parseColor("#ffffff"));
            yaoqing.setBackgroundResource(R.mipmap.inviteback_green);
            yaoqing.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // position is final, so the listener reads the row it was built for when
                    // clicked later. A number equal to MainActivity.phoneNum shows the "不能添加自己"
                    // toast and opens no dialog.
                    if (list.get(position).getNum().equals(MainActivity.phoneNum)){
                        Toast.makeText(context,"不能添加自己",Toast.LENGTH_SHORT).show();
                    }else {
                        final Dialog dialog=new Dialog(context,R.style.Transparent);
                        View view= LayoutInflater.from(context).inflate(R.layout.activity_friend_verify,null);
                        dialog.setContentView(view);
                        ImageView back=(ImageView)view.findViewById(R.id.back);
                        TextView submit_btn=(TextView) view.findViewById(R.id.submit_btn);

                        final EditText edit_verify=(EditText)view.findViewById(R.id.edit_verify);
                        EditText text=(EditText)view.findViewById(R.id.edit_friendName);
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        submit_btn.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                // Trimming makes whitespace-only input count as empty. Input of "
                                // " shows the toast and keeps the dialog open, while any other
                                // text just dismisses it.
                                if (edit_verify.getText().toString().trim().equals("")){
                                    Toast.makeText(context,"验证信息不能为空",Toast.LENGTH_SHORT).show();
                                }else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }else if (yaoqing.getText().toString().equals("已添加")){
            // An "已添加" row gets a white background and grey text and no click listener, so tapping
            // it does nothing.
            yaoqing.setBackgroundColor(Color.parseColor("#ffffff"));
            yaoqing.setTextColor(Color.parseColor("#989898"));
        }
        return v;
    }
}
