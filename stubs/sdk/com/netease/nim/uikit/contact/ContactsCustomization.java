// Stand-in for the NetEase UI kit class com.netease.nim.uikit.contact.ContactsCustomization: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.contact;

import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;

import java.util.List;

/**
 * 通讯录定制：列表顶部的功能项
 */
public interface ContactsCustomization {

    /**
     * 功能项的ViewHolder类
     */
    Class<? extends AbsContactViewHolder<? extends AbsContactItem>> onGetFuncViewHolderClass();

    /**
     * 功能项
     */
    List<AbsContactItem> onGetFuncItems();

    /**
     * 点击功能项
     */
    void onFuncItemClick(AbsContactItem item);
}
