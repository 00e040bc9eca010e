// Stand-in for the NetEase UI kit class com.netease.nim.uikit.contact.ContactsFragment: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnedor.mep.R;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;

/**
 * 通讯录：当前账号的好友，列表顶部是定制的功能项。点击好友打开与其的单聊
 */
public class ContactsFragment extends Fragment {

    private ContactsCustomization customization;

    private ContactDataAdapter adapter;

    public void setContactsCustomization(ContactsCustomization customization) {
        this.customization = customization;
        if (adapter != null) {
            adapter.load(customization);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is one flat list, custom function items first and then friend accounts, with no
        // letter sections or letter index bar as in the NetEase UI kit's contacts page.
        View view = inflater.inflate(R.layout.nim_contacts_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.nim_contact_list_view);
        listView.setEmptyView(view.findViewById(R.id.nim_contact_empty));
        adapter = new ContactDataAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = adapter.getItem(position);
                if (item instanceof AbsContactItem) {
                    customization.onFuncItemClick((AbsContactItem) item);
                } else {
                    NimUIKit.startP2PSession(getActivity(), (String) item);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 回到界面时重新读取好友，新加的好友随之显示
        adapter.load(customization);
    }
}
