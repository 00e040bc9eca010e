/*
 * Immutable row for a followed company: the constructor sets the avatar urn, name and hint text
 * once, and no setter can change them.
 */
package com.garnedor.mep.Bean;

/**
 * 功能描述：我关注的企业（头像urn、企业名称、提示文字）
 */

public class FocusItem {
    private String urn;
    private String name;
    private String text;

    public FocusItem(String urn, String name, String text) {
        this.urn = urn;
        this.name = name;
        this.text = text;
    }

    public String getUrn() {
        return urn;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
