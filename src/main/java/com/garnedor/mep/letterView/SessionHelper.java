package com.garnedor.mep.letterView;

import android.content.Context;
import android.view.View;

import com.garnedor.mep.activity.MessageInfoActivity;
import com.garnedor.mep.activity.TeamInfoActivity;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开单聊、群聊界面。聊天界面右上角的按钮：单聊打开聊天信息（MessageInfoActivity），
 * 群聊打开群资料（TeamInfoActivity）
 */
public class SessionHelper {

    private static SessionCustomization p2pCustomization;

    private static SessionCustomization teamCustomization;

    /**
     * 通讯录里点开的单聊同样带“聊天信息”按钮
     */
    public static void init() {
        NimUIKit.setCommonP2PSessionCustomization(getP2pCustomization());
    }

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account, getP2pCustomization());
    }

    public static void startShareTeamSession(Context context, String tid) {
        NimUIKit.startTeamSession(context, tid, getTeamCustomization());
    }

    private static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = customization("聊天信息", new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    MessageInfoActivity.startActivity(context, sessionId);
                }
            });
        }
        return p2pCustomization;
    }

    private static SessionCustomization getTeamCustomization() {
        if (teamCustomization == null) {
            teamCustomization = customization("群资料", new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(final Context context, View view, final String sessionId) {
                    // 群资料页的置顶开关作用在该群的最近会话上，还没有时新建一个
                    NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                        @Override
                        public void onResult(int code, List<RecentContact> result, Throwable exception) {
                            RecentContact recent = new RecentContact(sessionId, SessionTypeEnum.Team, null, "", null, 0, 0);
                            if (result != null) {
                                for (RecentContact r : result) {
                                    if (r.getSessionType() == SessionTypeEnum.Team && r.getContactId().equals(sessionId)) {
                                        recent = r;
                                    }
                                }
                            }
                            TeamInfoActivity.start(context, sessionId, recent);
                        }
                    });
                }
            });
        }
        return teamCustomization;
    }

    private static SessionCustomization customization(String text, SessionCustomization.OptionsButton button) {
        button.text = text;
        SessionCustomization customization = new SessionCustomization();
        customization.buttons = new ArrayList<>();
        customization.buttons.add(button);
        return customization;
    }
}
