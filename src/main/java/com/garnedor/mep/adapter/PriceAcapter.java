/*
 * Collects one price per RepeatBean row. prices has an entry for each list position, each row's
 * EditText writes its trimmed text into its own entry, and getStr returns the array only when
 * every entry is non-blank. Rows are always inflated fresh and refilled from prices, so typed
 * values survive scrolling.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garnedor.mep.Bean.RepeatBean;
import com.garnedor.mep.R;

import java.util.ArrayList;

/**
 * 采纳抢单时的价格列表：每个抢单一行，填写成交价格。
 * getStr()按行的顺序返回填写的价格，有一行没填时返回null。
 */
public class PriceAcapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<? extends RepeatBean> list;
    private String[] prices;

    public PriceAcapter(Context context, ArrayList<? extends RepeatBean> list) {
        this.mContext = context;
        this.list = list;
        // Sized once from the list, so the list must not grow after construction or getView would
        // index past the end.
        this.prices = new String[list.size()];
    }

    /**
     * 填写的价格，和list一一对应；还有没填的价格时为null
     */
    public String[] getStr() {
        for (int i = 0; i < prices.length; i++) {
            // A null entry means the row was never edited; for example prices {"10", null} makes
            // getStr return null.
            if (prices[i] == null || prices[i].trim().equals("")) {
                return null;
            }
        }
        // Returns the array itself, so later edits in the rows change what the caller holds.
        return prices;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每次都重新加载一行，输入框的监听只写自己这一行的价格
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_price, parent, false);
        TextView text_name = (TextView) view.findViewById(R.id.text_name);
        TextView text_content = (TextView) view.findViewById(R.id.text_content);
        EditText edit_price = (EditText) view.findViewById(R.id.edit_price);
        RepeatBean listBean = list.get(position);
        //企业认证过的显示企业名称
        if (listBean.getBuIsCertified() == 2) {
            text_name.setText(listBean.getBuName() + "");
        } else {
            text_name.setText(listBean.getSuName() + "");
        }
        text_content.setText(listBean.getCommentaryText() + "");
        // Restoring before adding the listener means this setText does not trigger a write back
        // into prices.
        if (prices[position] != null) {
            edit_price.setText(prices[position]);
        }
        edit_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each listener captures its own final position, and since rows are never reused
                // it only writes its own entry.
                prices[position] = s.toString().trim();
            }
        });
        return view;
    }
}
