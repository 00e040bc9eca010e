/*
 * Shows the contacts list screen: onCreate sets the layout, creates a ContactsFragment, finds the
 * header views, gives the fragment a customization that adds a single function row, and commits
 * the fragment into R.id.contact_list_fragment. Header clicks open AddFriendActivity or
 * SearchFriendActivity, or close the screen. The nested FuncItem supplies that single row; its
 * view holder draws the row with the system-message unread count, and a click on it opens
 * SystemMessageActivity.
 */
package com.garnedor.mep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.fragment.ContactsFragment;
import com.garnedor.mep.letterView.SystemMessageUnreadManager;
import com.garnedor.mep.test.GroupMemberBean;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.contact.ContactsCustomization;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends UI implements View.OnClickListener {
    private ContactsFragment fragment;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ImageView add;
    private ImageView back;
    private List<String> accounts;
    private List<GroupMemberBean> list;
    private AutoRelativeLayout search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        fragment = new ContactsFragment();
        // init must come before the setOnClickListener calls below, since back, add and search are
        // null until it runs.
        init();
        onInit();
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        search.setOnClickListener(this);
    }
    /**
     * 配置联系人功能项并添加联系人列表Fragment
     */
    private void onInit() {
        // The customization is set before the transaction commits; its three callbacks delegate to
        // FuncItem's static helpers and view holder.
        fragment.setContactsCustomization(new ContactsCustomization() {
            @Override
            public Class<? extends AbsContactViewHolder<? extends AbsContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<AbsContactItem> onGetFuncItems() {
                return FuncItem.provide();
            }

            @Override
            public void onFuncItemClick(AbsContactItem item) {
                // The application context is passed because FuncItem.handle needs only a Context
                // to start SystemMessageActivity.
                FuncItem.handle(ContactActivity.this.getApplicationContext(),item);
            }
        });
        fm = getSupportFragmentManager();
        // ft is kept in a field so that onResume can reach the same transaction again.
        ft = fm.beginTransaction();
        ft.add(R.id.contact_list_fragment,fragment);
        // commit schedules the add to run later rather than at once, so the fragment is not yet
        // attached when onCreate returns.
        ft.commit();
    }

    /**
     * 初始化View
      */
    private void init() {
        back = (ImageView) findViewById(R.id.activity_contacts_list_back);
        add = (ImageView) findViewById(R.id.activity_contacts_list_add);
        search = (AutoRelativeLayout) findViewById(R.id.activity_contacts_list_search);
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused; each case sets its target class, and the back case never uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.activity_contacts_list_add://跳转添加好友Activity
                intent.setClass(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_contacts_list_search://跳转查找好友Activity

                intent.setClass(this, SearchFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_contacts_list_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isAdded stays false until the committed add has actually run, so this guards against the
        // first resume coming before the fragment is attached.
        if(fragment.isAdded()){
            ft.show(fragment);
        }
    }

    /**
     * A single shared VERIFY instance stands for the "new friends" row; handle and refresh
     * identify it by reference equality.
     */
    static final class FuncItem extends AbsContactItem {
        static final FuncItem VERIFY = new FuncItem();


        @Override
        public int getItemType() {
            // Type 0 and a null group are the values these overrides hand to the contact adapter
            // for this row.
            return 0;
        }

        @Override
        public String belongsGroup() {
            return null;
        }

        /**
         * Returns a new list on each call, always holding just VERIFY.
         */
        static List<AbsContactItem> provide() {
            List<AbsContactItem> items = new ArrayList<>();
            items.add(VERIFY);
            return items;
        }

        /**
         * Any item other than VERIFY is ignored.
         */
        static void handle(Context context, AbsContactItem item) {
            if (item == VERIFY) {
                SystemMessageActivity.start(context);
            }
        }

        public static final class FuncViewHolder extends AbsContactViewHolder<FuncItem> {
            private TextView unreadNum;
            private ImageView image;
            private TextView funcName;

            @Override
            public View inflate(LayoutInflater inflater) {
                // Inflating with a null root means the layout's root layout parameters are not
                // applied to any parent at this point.
                View view = inflater.inflate(R.layout.func_contacts_item, null);
                image = (ImageView) view.findViewById(R.id.img_head);
                funcName = (TextView) view.findViewById(R.id.tv_func_name);
                unreadNum = (TextView) view.findViewById(R.id.tab_new_msg_label);
                return view;
            }

            @Override
            public void refresh(ContactDataAdapter contactAdapter, int position, FuncItem item) {
                // For VERIFY, the label, icon and badge are all set here; the unread count is read
                // again on every refresh.
                if (item == VERIFY) {
                    funcName.setText("新的朋友");
                    image.setImageResource(R.drawable.new_friend);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    int unreadCount = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
                    updateUnreadNum(unreadCount);
                }
                // Any other item gets its badge hidden, so a recycled holder cannot keep a stale
                // count.
                if (item != VERIFY) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    unreadNum.setVisibility(View.GONE);
                }
            }
            private void updateUnreadNum(int unreadCount) {
                // The badge shows only for a positive count on the row labelled "新的朋友", which
                // refresh has just set: a count of 3 shows "3", and 0 hides it.
                if (unreadCount > 0 && funcName.getText().toString().equals("新的朋友")) {
                    unreadNum.setVisibility(View.VISIBLE);
                    unreadNum.setText("" + unreadCount);
                } else {
                    unreadNum.setVisibility(View.GONE);
                }
            }
        }
    }
}
