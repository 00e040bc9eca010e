package com.garnedor.mep.fragment;

/**
 * 通讯录列表（ContactActivity 中使用），即云信UI组件的通讯录Fragment
 */
public class ContactsFragment extends com.netease.nim.uikit.contact.ContactsFragment {
}
