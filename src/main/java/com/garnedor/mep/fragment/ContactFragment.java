package com.garnedor.mep.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.AddFriendActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.SearchFriendActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.SystemMessageActivity;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.letterView.SystemMessageUnreadManager;
import com.garnedor.mep.test.GroupMemberBean;
import com.netease.nim.uikit.contact.ContactsCustomization;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import reminder.ReminderItem;
import reminder.ReminderManager;

public class ContactFragment extends Fragment {

    private View view;
    private com.netease.nim.uikit.contact.ContactsFragment fragment;
    private com.netease.nim.uikit.contact.ContactsFragment contacts_fragment;
    private RecontentFragment recontentFragment;
    private FragmentTransaction transaction;
    private ImageView add;
    private Context context;
    private List<String> accounts;
    private List<GroupMemberBean> list;
    private AutoRelativeLayout search;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("yudan", "创建");
        view = inflater.inflate(R.layout.contact_fragment, null);
        context = getActivity();
        setView();
        add = (ImageView) view.findViewById(R.id.activity_contacts_list_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加好友
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddFriendActivity.class);
                startActivity(intent);
            }
        });
        //搜索好友
        search = (AutoRelativeLayout) view.findViewById(R.id.activity_contacts_list_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SearchFriendActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    private void setView() {
        fragment = new com.netease.nim.uikit.contact.ContactsFragment();
        view.post(new Runnable() {
            @Override
            public void run() {
                transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.contacts_fragment, fragment).commit();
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
                    public void onFuncItemClick(AbsContactItem absContactItem) {
                        FuncItem.handle(getActivity(), absContactItem);
                    }
                });

            }
        });
    }

    /**
     * “新的朋友”条目
     */
    static final class FuncItem extends AbsContactItem {
        static final FuncItem VERIFY = new FuncItem();

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String belongsGroup() {
            return null;
        }

        static List<AbsContactItem> provide() {
            List<AbsContactItem> items = new ArrayList<>();
            items.add(VERIFY);
            return items;
        }

        static void handle(Context context, AbsContactItem item) {
            if (item == VERIFY) {
                SystemMessageActivity.start(context);
            }
        }

        public static final class FuncViewHolder extends AbsContactViewHolder<FuncItem> {
            private boolean firstLoad = true;
            private TextView funcName;
            private ImageView image;
            private TextView unreadNum;

            @Override
            public View inflate(LayoutInflater inflater) {
                View v = inflater.inflate(R.layout.func_contacts_item, null);
                image = (ImageView) v.findViewById(R.id.img_head);
                funcName = (TextView) v.findViewById(R.id.tv_func_name);
                unreadNum = (TextView) v.findViewById(R.id.tab_new_msg_label);
                return v;
            }

            @Override
            public void refresh(ContactDataAdapter contactAdapter, int position, FuncItem item) {

                if (item == VERIFY) {
                    funcName.setText("新的朋友");
                    image.setImageResource(R.drawable.new_friend);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    int systemMsgUnreadCount = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
                    updateUnreadNum(systemMsgUnreadCount);

                    /**
                     * 监听系统通知未读数变化。系统通知未读数变化时，通知列表项的未读数刷新。
                     */
                    ReminderManager.getInstance().registerUnreadNumChangedCallback(new ReminderManager.UnreadNumChangedCallback() {
                        @Override
                        public void onUnreadNumChanged(ReminderItem item) {
                            if (item.getId() == ReminderManager.CONTACT) {
                                updateUnreadNum(item.getUnread());
                            }
                        }
                    });
                }
                if (item != VERIFY) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    unreadNum.setVisibility(View.GONE);
                }
            }

            private void updateUnreadNum(final int unreadCount) {
                if (firstLoad) {
                    StartActivity.close = false;
                    showProgress.showProgress(context);
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    firstLoad = false;
                }
                if (unreadCount > 0 && funcName.getText().toString().equals("新的朋友")) {
                    unreadNum.setVisibility(View.VISIBLE);
                    unreadNum.setText(String.valueOf(unreadCount));
                } else {
                    unreadNum.setVisibility(View.GONE);
                }

            }
        }
    }

}
