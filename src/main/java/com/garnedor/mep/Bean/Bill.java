/*
 * Serializable wrapper for a BillItem list; setList keeps the caller's list reference, and getList
 * hands back that same list.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：账单列表（收入/支出），放进Bundle传给账单页的两个Fragment
 */

public class Bill implements Serializable {
    private List<BillItem> list;

    public List<BillItem> getList() {
        return list;
    }

    public void setList(List<BillItem> list) {
        this.list = list;
    }
}
