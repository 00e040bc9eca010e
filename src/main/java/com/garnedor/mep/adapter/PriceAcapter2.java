/*
 * Narrows PriceAcapter to XqOrderDetailsBean.RepeatListBean rows; all behaviour comes from the
 * parent class.
 */
package com.garnedor.mep.adapter;

import android.content.Context;

import com.garnedor.mep.Bean.XqOrderDetailsBean;

import java.util.ArrayList;

/**
 * 采购需求（XqOrderDetailsBean）采纳抢单时的价格列表，同 PriceAcapter。
 */
public class PriceAcapter2 extends PriceAcapter {

    public PriceAcapter2(Context context, ArrayList<XqOrderDetailsBean.RepeatListBean> list) {
        super(context, list);
    }
}
