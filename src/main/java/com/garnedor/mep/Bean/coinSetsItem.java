/*
 * Coin package row. The constructor fills the name, count and price as text but not coinSetId, so
 * that field stays null until setCoinSetId is called, and reading it right after construction
 * gives null.
 */
package com.garnedor.mep.Bean;

/**
 * 功能描述：脉点套餐（名称、脉点数、价格、套餐id）
 */

public class coinSetsItem {
    private String name;
    private String coinCount;
    private String price;
    private String coinSetId;

    public coinSetsItem(String name, String coinCount, String price) {
        this.name = name;
        this.coinCount = coinCount;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getCoinCount() {
        return coinCount;
    }

    public String getPrice() {
        return price;
    }

    public void setCoinSetId(String coinSetId) {
        this.coinSetId = coinSetId;
    }

    public String getCoinSetId() {
        return coinSetId;
    }
}
