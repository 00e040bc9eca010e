/*
 * Immutable row pairing a label with an int imgRes, both fixed by the constructor with no setters.
 */
package com.garnedor.mep.Bean;

/**
 * 功能描述：我的/设置/服务列表里的一行（名称和图标）
 */

public class mineRecyclerItem {
    private String name;
    private int imgRes;

    public mineRecyclerItem(String name, int imgRes) {
        this.name = name;
        this.imgRes = imgRes;
    }

    public String getName() {
        return name;
    }

    public int getImgRes() {
        return imgRes;
    }
}
