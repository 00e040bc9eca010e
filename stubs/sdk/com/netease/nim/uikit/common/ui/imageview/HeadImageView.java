// Stand-in for the NetEase UI kit class com.netease.nim.uikit.common.ui.imageview.HeadImageView: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.R;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * 头像控件：按用户资料里的头像地址加载，没有头像时显示默认头像
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 加载用户头像
     */
    public void loadBuddyAvatar(String account) {
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        loadAvatar(user == null ? null : user.getAvatar());
    }

    /**
     * 按头像地址加载
     */
    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.mipmap.nim_avatar_default);
        } else {
            Glide.with(getContext()).load(url).placeholder(R.mipmap.nim_avatar_default).into(this);
        }
    }
}
