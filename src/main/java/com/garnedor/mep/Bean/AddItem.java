/*
 * Carries four strings: title, num, yaoqing and userId. The constructor sets them and there are no
 * setters. Values, including null, are stored unchecked.
 */
package com.garnedor.mep.Bean;

public class AddItem {
    String title;
    String num;
    String yaoqing;
    String userId;

    public AddItem(String title, String num,String yaoqing,String userId) {
        this.title = title;
        this.num = num;
        this.yaoqing = yaoqing;
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public String getNum() {
        return num;
    }

    public String getYaoqing() {
        return yaoqing;
    }

    public String getUserId() {
        return userId;
    }
}
