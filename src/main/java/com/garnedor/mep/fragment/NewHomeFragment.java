/*
 * Home tab that wires six TextViews to one click handler. Search, publish and group chat first
 * check for a guest and show LoginDialog instead of opening. The waixie, xuqiu and zhaoshang
 * entries open OldHomeActivity without that check, passing a String type and an int position.
 */
package com.garnedor.mep.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.GroupActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OldHomeActivity;
import com.garnedor.mep.activity.PublishActivity;
import com.garnedor.mep.activity.SearchActivity;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.OnMultiClickListener;

/**
 * 首页标签：搜索，外协 / 需求 / 招商信息入口（打开 OldHomeActivity 的列表），发布和群聊入口。
 */
public class NewHomeFragment extends Fragment {
    /**
     * 普通群上限，EnterGroupActivity 加入普通群前比较
     */
    public static int groupCapped = 5;
    /**
     * 二维码内容的网页地址，ErWeiMaActivity 在其后拼 "?AF//"、"?SO//"、"?AG//" 和数据
     */
    public static String erweimaNet = Urls.url + "/erweima/index.html";

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view.
        view = inflater.inflate(R.layout.fragment_new_home, container, false);
        TextView search = (TextView) view.findViewById(R.id.new_home_search);
        TextView waixie = (TextView) view.findViewById(R.id.new_home_waixie);
        TextView xuqiu = (TextView) view.findViewById(R.id.new_home_xuqiu);
        TextView zhaoshang = (TextView) view.findViewById(R.id.new_home_zhaoshang);
        TextView publish = (TextView) view.findViewById(R.id.new_home_publish);
        TextView group = (TextView) view.findViewById(R.id.new_home_group);
        // Each view gets its own MyClickListener instance, and all six share the same onMultiClick
        // switch.
        search.setOnClickListener(new MyClickListener());
        waixie.setOnClickListener(new MyClickListener());
        xuqiu.setOnClickListener(new MyClickListener());
        zhaoshang.setOnClickListener(new MyClickListener());
        publish.setOnClickListener(new MyClickListener());
        group.setOnClickListener(new MyClickListener());
        return view;
    }

    /**
     * 游客时提示登录
     */
    private boolean isGuest() {
        // A saId of "-1" marks a guest: the dialog is shown and true is returned so the caller
        // skips its action. MainActivity.saId must be set before any click reaches here.
        if (MainActivity.saId.equals("-1")) {
            Dialog dialog = new LoginDialog(getActivity(), R.style.dialog);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * type "3" 外协，"4" 需求；招商为 type "5"、position -1（HomeFragment 中 adType 5）
     */
    private void openList(String type, int position) {
        // Only the list entries go through here. They open without the guest check, unlike search,
        // publish and group.
        Intent intent = new Intent(getActivity(), OldHomeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    class MyClickListener extends OnMultiClickListener {
        @Override
        public void onMultiClick(View v) {
            // Ids not listed fall through with no action.
            switch (v.getId()) {
                case R.id.new_home_search://搜索
                    if (!isGuest()) {
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        Bundle bun = new Bundle();
                        // Search starts with empty areaID1 to areaID3 and type "2".
                        bun.putString("areaID1", "");
                        bun.putString("areaID2", "");
                        bun.putString("areaID3", "");
                        bun.putString("type", "2");
                        intent.putExtras(bun);
                        // The bundle's values are merged into the Intent, so SearchActivity
                        // receives them as ordinary extras.
                        startActivity(intent);
                    }
                    break;
                case R.id.new_home_waixie://外协
                    openList("3", 0);
                    break;
                case R.id.new_home_xuqiu://需求
                    openList("4", 0);
                    break;
                case R.id.new_home_zhaoshang://招商
                    // zhaoshang passes position -1, where waixie and xuqiu pass 0.
                    openList("5", -1);
                    break;
                case R.id.new_home_publish://发布
                    if (!isGuest()) {
                        // Publish and group start their activities with no extras.
                        startActivity(new Intent(getActivity(), PublishActivity.class));
                    }
                    break;
                case R.id.new_home_group://群聊
                    if (!isGuest()) {
                        startActivity(new Intent(getActivity(), GroupActivity.class));
                    }
                    break;
            }
        }
    }
}
