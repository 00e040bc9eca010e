package com.garnedor.mep.fragment;

import android.support.v4.app.Fragment;

/**
 * 最近联系人（通讯录界面只声明了它的字段，没有创建它）
 */
public class RecontentFragment extends Fragment {
}
