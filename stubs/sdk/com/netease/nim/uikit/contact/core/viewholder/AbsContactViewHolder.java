// Stand-in for the NetEase UI kit class com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.contact.core.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;

/**
 * 通讯录列表项的ViewHolder
 */
public abstract class AbsContactViewHolder<T extends AbsContactItem> {

    protected Context context;

    protected View view;

    public void create(Context context) {
        this.context = context;
        this.view = inflate(LayoutInflater.from(context));
    }

    public View getView() {
        return view;
    }

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter contactAdapter, int position, T item);
}
