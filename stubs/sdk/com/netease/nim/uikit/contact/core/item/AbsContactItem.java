// Stand-in for the NetEase UI kit class com.netease.nim.uikit.contact.core.item.AbsContactItem: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.contact.core.item;

/**
 * 通讯录列表项
 */
public abstract class AbsContactItem {

    /**
     * 列表项类型
     */
    public abstract int getItemType();

    /**
     * 所属分组
     */
    public abstract String belongsGroup();
}
