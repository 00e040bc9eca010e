/*
 * Builds and caches two NIM UIKit session customizations, one for P2P chats and one for team
 * chats, and opens sessions with them. Each customization carries two option buttons, the
 * type-specific info button and a 分享 button, plus handlers for message clicks and activity
 * results. Sharing takes two steps with shared static state: the share button stores the session
 * id in shareSessionId and starts a picker for REQUEST_SHARE, and onActivityResult later reads
 * that id and passes it to sendShare. Custom card messages are routed by attachment type to the
 * group-entry page or a detail page.
 */
package com.garnedor.mep.letterView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.EnterGroupActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.MessageInfoActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.activity.TeamInfoActivity;
import com.garnedor.mep.activity.TeamShareDialog;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.attachment.TeamAttachment;
import com.garnedor.mep.customView.ShareDialog;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开单聊、群聊界面。聊天界面右上角的按钮：单聊打开聊天信息（MessageInfoActivity），
 * 群聊打开群资料（TeamInfoActivity）；“分享”把我的一条发布作为信息卡片发到会话里：单聊从 ShareDialog 选，
 * 群聊从 TeamShareDialog 选（它按该群判断免费分享或付费）。点聊天中的群名片打开进群页（EnterGroupActivity），点信息卡片打开该发布的详情
 */
public class SessionHelper {

    /**
     * Used by both pickers; onActivityResult acts only on this code with RESULT_OK, so a cancelled
     * pick sends nothing.
     */
    private static final int REQUEST_SHARE = 1;

    /** 点了“分享”的会话，选好的发布发到这里 */
    private static String shareSessionId;

    /**
     * Created on first use and then reused, so init() and startP2PSession hand UIKit the same
     * instance.
     */
    private static SessionCustomization p2pCustomization;

    /**
     * Created on first use; only startShareTeamSession passes it to UIKit.
     */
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

    /**
     * init() registers no team default, so a team chat gets the 群资料 and 分享 buttons only when
     * opened through this method.
     */
    public static void startShareTeamSession(Context context, String tid) {
        NimUIKit.startTeamSession(context, tid, getTeamCustomization());
    }

    private static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = customization(SessionTypeEnum.P2P, "聊天信息", new SessionCustomization.OptionsButton() {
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
            teamCustomization = customization(SessionTypeEnum.Team, "群资料", new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(final Context context, View view, final String sessionId) {
                    // 群资料页的置顶开关作用在该群的最近会话上，还没有时新建一个
                    NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                        @Override
                        public void onResult(int code, List<RecentContact> result, Throwable exception) {
                            // Fallback used when result is null or holds no entry for this team: a
                            // blank Team recent contact keyed by sessionId, so the info page still
                            // opens.
                            RecentContact recent = new RecentContact(sessionId, SessionTypeEnum.Team, null, "", null, 0, 0);
                            if (result != null) {
                                for (RecentContact r : result) {
                                    // Matching on session type as well as id keeps a P2P entry
                                    // with the same contact id from being picked; there is no
                                    // break, so if several entries match, the last one wins.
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

    private static SessionCustomization customization(final SessionTypeEnum sessionType, String text, SessionCustomization.OptionsButton button) {
        // The text is set here, so the anonymous buttons passed in only need to supply onClick.
        button.text = text;
        SessionCustomization customization = new SessionCustomization() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
                    // The target is the static shareSessionId set by the share button, so this
                    // result must follow that click; sessionType is fixed per customization.
                    sendShare(shareSessionId, sessionType, data);
                }
            }

            @Override
            public void onMessageClick(Context context, IMMessage message) {
                // 群名片：我发的为 mysend，我已在群中为 myteam，否则 notmine
                if (message.getAttachment() instanceof TeamAttachment) {
                    TeamAttachment card = (TeamAttachment) message.getAttachment();
                    Team team = TeamDataCache.getInstance().getTeamById(card.getTeamId());
                    String action = "notmine";
                    if (MainActivity.saId.equals(card.getSendSaId())) {
                        action = "mysend";
                    } else if (team != null && team.isMyTeam()) {
                        action = "myteam";
                    }
                    Intent intent = new Intent(context, EnterGroupActivity.class);
                    intent.putExtra("groupID", card.getTeamId());
                    intent.putExtra("action", action);
                    context.startActivity(intent);
                } else if (message.getAttachment() instanceof QueryAttachment) {
                    // 信息卡片：3外协、4采购、5资源，各自打开其详情
                    QueryAttachment card = (QueryAttachment) message.getAttachment();
                    Intent intent = new Intent();
                    // Putting the constant first means a null type id falls through to the final
                    // else instead of throwing.
                    if ("3".equals(card.getCorrelationTypeId())) {
                        intent.setClass(context, OrderContentActivity.class).putExtra("mID", card.getCorrelationId());
                    } else if ("4".equals(card.getCorrelationTypeId())) {
                        intent.setClass(context, OrderContentActivity2.class).putExtra("sID", card.getCorrelationId());
                    } else if ("5".equals(card.getCorrelationTypeId())) {
                        // Only the resource detail also receives businessType, which on this
                        // branch is always "5".
                        intent.setClass(context, OrderContentActivity3.class).putExtra("adID", card.getCorrelationId())
                                .putExtra("businessType", card.getCorrelationTypeId());
                    } else {
                        // For unknown types the method returns early, so an Intent with no target
                        // class is never started.
                        return;
                    }
                    context.startActivity(intent);
                }
            }
        };
        // Button order is the type-specific button first, then 分享.
        customization.buttons = new ArrayList<>();
        customization.buttons.add(button);
        SessionCustomization.OptionsButton share = new SessionCustomization.OptionsButton() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                // Saved before the picker starts because onActivityResult receives no session id.
                shareSessionId = sessionId;
                if (sessionType == SessionTypeEnum.P2P) {
                    // The context is cast to Activity because a result-returning start needs one.
                    ShareDialog.startActivityForResult((Activity) context, REQUEST_SHARE);
                } else {
                    TeamShareDialog.startActivityForResult((Activity) context, REQUEST_SHARE, sessionId);
                }
            }
        };
        share.text = "分享";
        customization.buttons.add(share);
        return customization;
    }

    /** 用选中发布的各项（ShareDialog / TeamShareDialog 的结果）做成信息卡片，发到会话 */
    private static void sendShare(String sessionId, SessionTypeEnum sessionType, Intent data) {
        QueryAttachment attachment = new QueryAttachment();
        // Flag is "2" for correlation type "5" and "1" for anything else, including a missing
        // type; for example "4" gives "1".
        attachment.setFlag("5".equals(data.getStringExtra("correlationTypeId")) ? "2" : "1");
        attachment.setTitle(data.getStringExtra("Title"));
        // Urls.url is prefixed to the picker's image path; a missing Image extra becomes the text
        // "null" after the prefix.
        attachment.setImage(Urls.url + data.getStringExtra("Image"));
        attachment.setAddress(data.getStringExtra("Address"));
        attachment.setTime(data.getStringExtra("Time"));
        attachment.setCorrelationTypeId(data.getStringExtra("correlationTypeId"));
        attachment.setCorrelationId(data.getStringExtra("correlationId"));
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);
        // The false argument is sendMessage's resend flag, so each share goes out as a new
        // message.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }
}
