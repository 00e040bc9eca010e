// Stand-in for the NetEase UI kit class com.netease.nim.uikit.contact.core.model.ContactDataAdapter: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.contact.core.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.contact.ContactsCustomization;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表：定制的功能项（AbsContactItem）在前，其后是好友账号（String）
 */
public class ContactDataAdapter extends BaseAdapter {

    private final Context context;

    private ContactsCustomization customization;

    private final List<Object> items = new ArrayList<>();

    public ContactDataAdapter(Context context) {
        this.context = context;
    }

    /**
     * 重新读取功能项和好友
     */
    public void load(ContactsCustomization customization) {
        this.customization = customization;
        items.clear();
        if (customization != null) {
            items.addAll(customization.onGetFuncItems());
        }
        // Friends are added in the order the friend service returns them, and the items'
        // belongsGroup is never read, unlike the kit's adapter, which sorts contacts into letter
        // groups.
        items.addAll(FriendDataCache.getInstance().getMyFriendAccounts());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof AbsContactItem ? 0 : 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof AbsContactItem) {
            AbsContactViewHolder holder;
            if (convertView != null) {
                holder = (AbsContactViewHolder) convertView.getTag();
            } else {
                try {
                    holder = customization.onGetFuncViewHolderClass().getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                holder.create(context);
                convertView = holder.getView();
                convertView.setTag(holder);
            }
            holder.refresh(this, position, (AbsContactItem) item);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nim_contact_item, parent, false);
        }
        String account = (String) item;
        ((HeadImageView) convertView.findViewById(R.id.nim_contact_avatar)).loadBuddyAvatar(account);
        ((TextView) convertView.findViewById(R.id.nim_contact_name)).setText(NimUserInfoCache.getInstance().getUserDisplayName(account));
        return convertView;
    }
}
