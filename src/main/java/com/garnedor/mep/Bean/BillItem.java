/*
 * Serializable holder of a bill entry's name, date, num and id. All are strings fixed at
 * construction, with no parsing or checks.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 功能描述：账单bean
 */

public class BillItem implements Serializable {
    private String name;
    private String date;
    private String num;
    private String id;

    /**
     * All four parameters are Strings, so passing them out of order still compiles; the order is
     * name, date, num, id.
     */
    public BillItem(String name, String date,String num,String id) {
        this.name = name;
        this.date = date;
        this.num = num;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getNum() {
        return num;
    }

    public String getId() {
        return id;
    }
}
