// Stand-in for NetEase's IM cloud (accounts, friends, teams, messages) behind the NetEase IM SDK services: the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM cloud of this process, all in memory. The app's backend registers here the accounts and
 * teams it creates; tests set up and check state here; the app reaches it through
 * NIMClient.getService. A service call does its work at once and hands its result to the
 * callback later, on the main looper.
 */
public class NimCloud {

    /** a team holds at most this many members */
    public static final int TEAM_MEMBER_LIMIT = 500;

    private static final Object lock = new Object();

    private static final Map<String, Account> accounts = new LinkedHashMap<>();

    private static final Map<String, TeamRecord> teams = new LinkedHashMap<>();

    /** every message sent, in order, as sent */
    private static final List<IMMessage> sent = new ArrayList<>();

    /** the account logged in on this device, null when none */
    private static String current;

    /** the session whose chat is open on this device, null when none */
    private static String chatting;

    private static boolean online = true;

    private static int lastTid = 10000;

    private static long lastSystemMessageId = 0;

    private static final Map<Class<?>, Object> services = new LinkedHashMap<>();

    static {
        services.put(AuthService.class, new Auth());
        services.put(UserService.class, new Users());
        services.put(FriendService.class, new Friends());
        services.put(TeamService.class, new Teams());
        services.put(MsgService.class, new Msgs());
        services.put(SystemMessageService.class, new SystemMsgs());
        services.put(SystemMessageObserver.class, new SystemMsgObservers());
        services.put(MsgServiceObserve.class, new MsgObservers());
    }

    private static final List<Observer<Integer>> unreadObservers = new ArrayList<>();

    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();

    /** the unread system message count last told to unreadObservers */
    private static int toldUnread;

    private static class Account {
        String token;
        String name;
        String avatar;
        String extension = "";
        /** friend account to alias */
        final Map<String, String> friends = new LinkedHashMap<>();
        /** requests received and not yet answered, by requester */
        final Map<String, AddFriendData> requests = new LinkedHashMap<>();
        /** own chat history by session key */
        final Map<String, List<IMMessage>> history = new LinkedHashMap<>();
        final Map<String, RecentContact> recents = new LinkedHashMap<>();
        /** teams whose message alerts are off */
        final Set<String> mutedTeams = new HashSet<>();
        /** system messages received, newest first */
        final List<SystemMessage> systemMessages = new ArrayList<>();
        /** ids of the system messages not read yet */
        final Set<Long> systemUnread = new HashSet<>();
    }

    private static class TeamRecord {
        String id;
        String name;
        String icon = "";
        String introduce = "";
        String announcement = "";
        String extServer = "";
        String creator;
        TeamTypeEnum type;
        /** everyone who ever was a member, by account */
        final Map<String, MemberRecord> members = new LinkedHashMap<>();

        int count() {
            int n = 0;
            for (MemberRecord m : members.values()) {
                if (m.inTeam) {
                    n++;
                }
            }
            return n;
        }

        MemberRecord member(String account) {
            MemberRecord m = members.get(account);
            return m != null && m.inTeam ? m : null;
        }
    }

    private static class MemberRecord {
        String account;
        TeamMemberType type;
        boolean inTeam;
        boolean mute;
    }

    // ---------------------------------------------------------------- cloud side (backend, tests)

    /** Forgets everything: accounts, teams, messages, the login. */
    public static void reset() {
        synchronized (lock) {
            accounts.clear();
            teams.clear();
            sent.clear();
            current = null;
            chatting = null;
            online = true;
            lastTid = 10000;
            lastSystemMessageId = 0;
            toldUnread = 0;
            receiveObservers.clear();
            NIMClient.notificationOn = true;
            NIMClient.statusBarNotificationConfig = null;
        }
    }

    /** Creates the account, or for a known one changes token, name and avatar (a null one is kept). */
    public static void registerAccount(String account, String token, String name, String avatar) {
        synchronized (lock) {
            Account a = accounts.get(account);
            if (a == null) {
                a = new Account();
                accounts.put(account, a);
            }
            if (token != null) {
                a.token = token;
            }
            if (name != null) {
                a.name = name;
            }
            if (avatar != null) {
                a.avatar = avatar;
            }
        }
    }

    /** null when the account is unknown */
    public static NimUserInfo getUser(String account) {
        synchronized (lock) {
            return userInfo(account);
        }
    }

    /** Makes a and b friends of each other at once. */
    public static void makeFriends(String a, String b) {
        synchronized (lock) {
            befriend(a, b);
        }
    }

    public static boolean isFriend(String account, String other) {
        synchronized (lock) {
            Account a = accounts.get(account);
            return a != null && a.friends.containsKey(other);
        }
    }

    /** The friend requests account received and has not answered: getAccount() is the requester. */
    public static List<AddFriendData> friendRequests(String account) {
        synchronized (lock) {
            Account a = accounts.get(account);
            return a == null ? new ArrayList<AddFriendData>() : new ArrayList<>(a.requests.values());
        }
    }

    /** how many of account's system messages are unread */
    public static int systemMessageUnreadCount(String account) {
        synchronized (lock) {
            Account a = accounts.get(account);
            return a == null ? 0 : a.systemUnread.size();
        }
    }

    /**
     * Creates a team owned by owner with members (the owner may be among them or not), all of
     * them Normal. A null tid gets a new one. Answers the tid.
     */
    public static String createTeam(String tid, String name, String owner, TeamTypeEnum type, List<String> members) {
        synchronized (lock) {
            if (tid == null) {
                do {
                    lastTid++;
                } while (teams.containsKey(String.valueOf(lastTid)));
                tid = String.valueOf(lastTid);
            }
            TeamRecord t = new TeamRecord();
            t.id = tid;
            t.name = name;
            t.creator = owner;
            t.type = type;
            join(t, owner, TeamMemberType.Owner);
            if (members != null) {
                for (String m : members) {
                    if (!m.equals(owner)) {
                        join(t, m, TeamMemberType.Normal);
                    }
                }
            }
            teams.put(tid, t);
            return tid;
        }
    }

    /** Changes the team's fields; a null one is kept. extServer is the backend's own JSON text. */
    public static void setTeamInfo(String tid, String name, String icon, String introduce, String extServer) {
        synchronized (lock) {
            TeamRecord t = teams.get(tid);
            if (name != null) {
                t.name = name;
            }
            if (icon != null) {
                t.icon = icon;
            }
            if (introduce != null) {
                t.introduce = introduce;
            }
            if (extServer != null) {
                t.extServer = extServer;
            }
        }
    }

    /** Adds account as a Normal member (no limit check: the server decides). */
    public static void addTeamMember(String tid, String account) {
        synchronized (lock) {
            TeamRecord t = teams.get(tid);
            if (t.member(account) == null) {
                join(t, account, TeamMemberType.Normal);
            }
        }
    }

    public static void removeTeamMember(String tid, String account) {
        synchronized (lock) {
            leave(teams.get(tid), account);
        }
    }

    /** Makes a member Manager or Normal. */
    public static void setTeamMemberType(String tid, String account, TeamMemberType type) {
        synchronized (lock) {
            teams.get(tid).member(account).type = type;
        }
    }

    /** newOwner, a member, becomes the owner; the old owner becomes Normal. */
    public static void transferTeam(String tid, String newOwner) {
        synchronized (lock) {
            TeamRecord t = teams.get(tid);
            MemberRecord old = t.member(t.creator);
            if (old != null) {
                old.type = TeamMemberType.Normal;
            }
            t.member(newOwner).type = TeamMemberType.Owner;
            t.creator = newOwner;
        }
    }

    public static void dismissTeam(String tid) {
        synchronized (lock) {
            teams.remove(tid);
        }
    }

    /** the team as an outsider sees it; null when there is none */
    public static Team getTeam(String tid) {
        synchronized (lock) {
            TeamRecord t = teams.get(tid);
            return t == null ? null : team(t, null);
        }
    }

    /** the members in the team */
    public static List<TeamMember> teamMembers(String tid) {
        synchronized (lock) {
            return members(teams.get(tid));
        }
    }

    /** Every message sent to the session (a team id, or the receiving account of a P2P message), in order. */
    public static List<IMMessage> messages(String sessionId, SessionTypeEnum type) {
        synchronized (lock) {
            List<IMMessage> list = new ArrayList<>();
            for (IMMessage m : sent) {
                if (m.getSessionId().equals(sessionId) && m.getSessionType() == type) {
                    list.add(m);
                }
            }
            return list;
        }
    }

    /**
     * Server side: sends a custom message (its attachment as the app's own attachment class carries
     * it) into team tid as account from, as the IM server's send API does for the backend.
     */
    public static void sendTeamMessage(String from, String tid, MsgAttachment attachment) {
        synchronized (lock) {
            IMMessage m = new IMMessage(UUID.randomUUID().toString(), from, tid, SessionTypeEnum.Team, "", attachment,
                    System.currentTimeMillis());
            sent.add(m);
            for (MemberRecord r : teams.get(tid).members.values()) {
                if (r.inTeam) {
                    keep(r.account, m);
                }
            }
        }
    }

    /** Another device: account from sends account to a text. */
    public static void sendText(String from, String to, String text) {
        synchronized (lock) {
            deliverP2P(new IMMessage(UUID.randomUUID().toString(), from, to, SessionTypeEnum.P2P, text, null,
                    System.currentTimeMillis()));
        }
    }

    /** The history account keeps of its session with sessionId (the other account, or a team id). */
    public static List<IMMessage> history(String account, String sessionId, SessionTypeEnum type) {
        synchronized (lock) {
            List<IMMessage> list = accounts.get(account).history.get(key(sessionId, type));
            return list == null ? new ArrayList<IMMessage>() : new ArrayList<>(list);
        }
    }

    /** the account logged in on this device, null when none */
    public static String loggedInAccount() {
        synchronized (lock) {
            return current;
        }
    }

    /** Off: every request to the cloud times out (code 408), as with no network. */
    public static void setOnline(boolean on) {
        synchronized (lock) {
            online = on;
        }
    }

    // ---------------------------------------------------------------- state helpers

    @SuppressWarnings("unchecked")
    static <T> T service(Class<T> clazz) {
        return (T) services.get(clazz);
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + ":" + sessionId;
    }

    private static NimUserInfo userInfo(String account) {
        Account a = accounts.get(account);
        return a == null ? null : new NimUserInfo(account, a.name, a.avatar, a.extension);
    }

    private static void befriend(String a, String b) {
        Account x = accounts.get(a);
        Account y = accounts.get(b);
        if (!x.friends.containsKey(b)) {
            x.friends.put(b, "");
        }
        if (!y.friends.containsKey(a)) {
            y.friends.put(a, "");
        }
        x.requests.remove(b);
        y.requests.remove(a);
    }

    private static void join(TeamRecord t, String account, TeamMemberType type) {
        MemberRecord m = t.members.get(account);
        if (m == null) {
            m = new MemberRecord();
            m.account = account;
            t.members.put(account, m);
        }
        m.type = type;
        m.inTeam = true;
        m.mute = false;
    }

    private static void leave(TeamRecord t, String account) {
        MemberRecord m = t.members.get(account);
        if (m != null) {
            m.inTeam = false;
            m.type = TeamMemberType.Normal;
        }
    }

    /** the team as viewer sees it */
    private static Team team(TeamRecord t, String viewer) {
        Account a = viewer == null ? null : accounts.get(viewer);
        return new Team(t.id, t.name, t.icon, t.introduce, t.announcement, t.extServer, t.creator, t.type,
                t.count(), a != null && a.mutedTeams.contains(t.id), viewer != null && t.member(viewer) != null);
    }

    private static TeamMember member(String tid, MemberRecord m) {
        return new TeamMember(tid, m.account, m.type, m.inTeam, m.mute);
    }

    private static List<TeamMember> members(TeamRecord t) {
        List<TeamMember> list = new ArrayList<>();
        for (MemberRecord m : t.members.values()) {
            if (m.inTeam) {
                list.add(member(t.id, m));
            }
        }
        return list;
    }

    private static List<Team> myTeams() {
        List<Team> list = new ArrayList<>();
        if (current != null) {
            for (TeamRecord t : teams.values()) {
                if (t.member(current) != null) {
                    list.add(team(t, current));
                }
            }
        }
        return list;
    }

    /** Puts message into account's history of the session and makes it the session's recent contact. */
    private static void keep(String account, IMMessage message) {
        Account a = accounts.get(account);
        String k = key(message.getSessionId(), message.getSessionType());
        List<IMMessage> list = a.history.get(k);
        if (list == null) {
            list = new ArrayList<>();
            a.history.put(k, list);
        }
        list.add(message);
        RecentContact old = a.recents.get(k);
        a.recents.put(k, new RecentContact(message.getSessionId(), message.getSessionType(), message.getFromAccount(),
                message.getContent(), message.getAttachment(), message.getTime(), old == null ? 0 : old.getTag()));
        if (account.equals(current) && !message.getFromAccount().equals(current)) {
            received(message);
            notify(message, k);
        }
    }

    /** Sends P2P message m: the sender keeps it, and the receiver (unless the sender itself) keeps it under the sender's session. */
    private static void deliverP2P(IMMessage m) {
        String from = m.getFromAccount();
        sent.add(m);
        keep(from, m);
        if (!m.getSessionId().equals(from)) {
            keep(m.getSessionId(), new IMMessage(m.getUuid(), from, from, SessionTypeEnum.P2P,
                    m.getContent(), m.getAttachment(), m.getTime()));
        }
    }

    /** Tells the receive observers, on the main looper, of a message from someone else for the logged-in account. */
    private static void received(IMMessage message) {
        final List<IMMessage> messages = Collections.singletonList(message);
        final List<Observer<List<IMMessage>>> observers = new ArrayList<>(receiveObservers);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> observer : observers) {
                    observer.onEvent(messages);
                }
            }
        });
    }

    /**
     * A message from someone else arrived for the logged-in account: unless alerts are off, its
     * team is muted or its chat is open, a status-bar notification shows it (on the main looper),
     * and a tap starts the configured entrance with the message in an ArrayList under
     * "com.netease.nim.EXTRA.NOTIFY_CONTENT". One notification a session, showing its latest message.
     */
    private static void notify(IMMessage message, final String session) {
        final StatusBarNotificationConfig config = NIMClient.statusBarNotificationConfig;
        if (!NIMClient.notificationOn || config == null || session.equals(chatting)
                || message.getSessionType() == SessionTypeEnum.Team && accounts.get(current).mutedTeams.contains(message.getSessionId())) {
            return;
        }
        final String from = accounts.get(message.getFromAccount()).name;
        final ArrayList<IMMessage> messages = new ArrayList<>(Collections.singletonList(message));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context;
                try {
                    // the application of this process, which the real SDK is given at its init
                    context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                Intent open = new Intent(context, config.notificationEntrance).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel("nim", "消息", NotificationManager.IMPORTANCE_HIGH));
                }
                int id = session.hashCode();
                manager.notify(id, new NotificationCompat.Builder(context, "nim")
                        .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : context.getApplicationInfo().icon)
                        .setContentTitle(from).setContentText(messages.get(0).getContent()).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT)).build());
            }
        });
    }

    private static RecentContact copy(RecentContact r) {
        return new RecentContact(r.getContactId(), r.getSessionType(), r.getFromAccount(), r.getContent(),
                r.getAttachment(), r.getTime(), r.getTag());
    }

    /** Tells the unread count observers, on the main looper, when the logged-in account's count has changed. */
    private static void unreadChanged() {
        final int unread = current == null ? 0 : accounts.get(current).systemUnread.size();
        if (unread == toldUnread) {
            return;
        }
        toldUnread = unread;
        final List<Observer<Integer>> observers = new ArrayList<>(unreadObservers);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<Integer> observer : observers) {
                    observer.onEvent(unread);
                }
            }
        });
    }

    // ---------------------------------------------------------------- results

    /** The result of one call, handed to its callback on the main looper. */
    private static class Result<T> implements AbortableFuture<T> {
        private final int code;
        private final T value;
        private boolean aborted;
        private boolean delivered;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (aborted) {
                        return;
                    }
                    delivered = true;
                    if (code == 200) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }

        @Override
        public boolean abort() {
            if (delivered) {
                return false;
            }
            aborted = true;
            return true;
        }
    }

    private static <T> Result<T> ok(T value) {
        return new Result<>(200, value);
    }

    private static <T> Result<T> fail(int code) {
        return new Result<>(code, null);
    }

    /** 408 when the cloud can't be reached or nobody is logged in, else 0 */
    private static int unreachable() {
        return !online || current == null ? 408 : 0;
    }

    // ---------------------------------------------------------------- services

    private static class Auth implements AuthService {

        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            synchronized (lock) {
                if (!online) {
                    return fail(408);
                }
                Account a = accounts.get(info.getAccount());
                if (a == null) {
                    return fail(404);
                }
                if (a.token == null || !a.token.equals(info.getToken())) {
                    return fail(302);
                }
                current = info.getAccount();
                unreadChanged();
                return ok(info);
            }
        }

        @Override
        public void logout() {
            synchronized (lock) {
                current = null;
                unreadChanged();
            }
        }
    }

    private static class Users implements UserService {

        @Override
        public NimUserInfo getUserInfo(String account) {
            synchronized (lock) {
                return userInfo(account);
            }
        }

        @Override
        public List<NimUserInfo> getUserInfoList(List<String> accounts) {
            synchronized (lock) {
                List<NimUserInfo> list = new ArrayList<>();
                for (String account : accounts) {
                    NimUserInfo u = userInfo(account);
                    if (u != null) {
                        list.add(u);
                    }
                }
                return list;
            }
        }

        @Override
        public List<NimUserInfo> getAllUserInfo() {
            synchronized (lock) {
                return getUserInfoList(new ArrayList<>(NimCloud.accounts.keySet()));
            }
        }

        @Override
        public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
            synchronized (lock) {
                if (!online) {
                    return fail(408);
                }
                return ok(getUserInfoList(accounts));
            }
        }

        @Override
        public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                Account a = accounts.get(current);
                for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
                    Object v = e.getValue();
                    // Only Name, AVATAR and EXTEND change the account in this stub. Any other user
                    // field in the map is skipped silently, and the call still answers 200. The
                    // real service stores each field it supports.
                    switch (e.getKey()) {
                        case Name:
                            a.name = (String) v;
                            break;
                        case AVATAR:
                            a.avatar = (String) v;
                            break;
                        case EXTEND:
                            a.extension = v instanceof Map ? new JSONObject((Map) v).toString() : (String) v;
                            break;
                    }
                }
                return ok(null);
            }
        }
    }

    private static class Friends implements FriendService {

        @Override
        public InvocationFuture<Void> addFriend(AddFriendData data) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                Account other = accounts.get(data.getAccount());
                if (other == null) {
                    return fail(404);
                }
                if (data.getAccount().equals(current)) {
                    return fail(414);
                }
                if (data.getVerifyType() == VerifyType.DIRECT_ADD) {
                    befriend(current, data.getAccount());
                } else if (!other.friends.containsKey(current)) {
                    other.requests.remove(current);
                    other.requests.put(current, new AddFriendData(current, VerifyType.VERIFY_REQUEST, data.getMsg()));
                    // the receiver is told by a system message; a repeated request replaces the unanswered one
                    for (int i = other.systemMessages.size() - 1; i >= 0; i--) {
                        SystemMessage old = other.systemMessages.get(i);
                        if (old.getType() == SystemMessageType.AddFriend && old.getFromAccount().equals(current)
                                && old.getStatus() == SystemMessageStatus.init) {
                            other.systemMessages.remove(i);
                            other.systemUnread.remove(old.getMessageId());
                        }
                    }
                    other.systemMessages.add(0, new SystemMessage(++lastSystemMessageId, current, data.getMsg(),
                            SystemMessageType.AddFriend, SystemMessageStatus.init));
                    other.systemUnread.add(lastSystemMessageId);
                    unreadChanged();
                }
                return ok(null);
            }
        }

        @Override
        public InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                Account me = accounts.get(current);
                if (!me.requests.containsKey(account)) {
                    return fail(404);
                }
                me.requests.remove(account);
                if (agree) {
                    befriend(current, account);
                }
                return ok(null);
            }
        }

        @Override
        public InvocationFuture<Void> deleteFriend(String account) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                accounts.get(current).friends.remove(account);
                Account other = accounts.get(account);
                if (other != null) {
                    other.friends.remove(current);
                }
                return ok(null);
            }
        }

        @Override
        public InvocationFuture<Void> updateFriendFields(String friendAccount, Map<FriendFieldEnum, Object> fields) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                Map<String, String> friends = accounts.get(current).friends;
                if (!friends.containsKey(friendAccount)) {
                    return fail(404);
                }
                for (Map.Entry<FriendFieldEnum, Object> e : fields.entrySet()) {
                    // Only the alias is kept in this stub. Any other friend field in the map is
                    // dropped, and the call still succeeds. The real service stores each friend
                    // field it supports.
                    if (e.getKey() == FriendFieldEnum.ALIAS) {
                        friends.put(friendAccount, (String) e.getValue());
                    }
                }
                return ok(null);
            }
        }

        @Override
        public boolean isMyFriend(String account) {
            synchronized (lock) {
                return current != null && accounts.get(current).friends.containsKey(account);
            }
        }

        @Override
        public List<String> getFriendAccounts() {
            synchronized (lock) {
                return current == null ? new ArrayList<String>() : new ArrayList<>(accounts.get(current).friends.keySet());
            }
        }

        @Override
        public List<Friend> getFriends() {
            synchronized (lock) {
                List<Friend> list = new ArrayList<>();
                if (current != null) {
                    for (Map.Entry<String, String> e : accounts.get(current).friends.entrySet()) {
                        list.add(new Friend(e.getKey(), e.getValue()));
                    }
                }
                return list;
            }
        }

        @Override
        public Friend getFriendByAccount(String account) {
            synchronized (lock) {
                if (current == null || !accounts.get(current).friends.containsKey(account)) {
                    return null;
                }
                return new Friend(account, accounts.get(current).friends.get(account));
            }
        }
    }

    private static class Teams implements TeamService {

        /** 0 when current may act in tid, else the failure code */
        private static int check(String tid) {
            if (unreachable() != 0) {
                return unreachable();
            }
            TeamRecord t = teams.get(tid);
            if (t == null) {
                return 803;
            }
            return t.member(current) == null ? 804 : 0;
        }

        /** whether actor may act on target: the owner on anyone else, a manager on normal members */
        private static boolean over(MemberRecord actor, MemberRecord target) {
            if (actor == target) {
                return false;
            }
            return actor.type == TeamMemberType.Owner
                    || actor.type == TeamMemberType.Manager && target.type == TeamMemberType.Normal;
        }

        @Override
        public InvocationFuture<Team> searchTeam(String tid) {
            synchronized (lock) {
                if (!online) {
                    return fail(408);
                }
                TeamRecord t = teams.get(tid);
                return t == null ? NimCloud.<Team>fail(803) : ok(team(t, current));
            }
        }

        @Override
        public InvocationFuture<Team> queryTeam(String tid) {
            synchronized (lock) {
                Team t = queryTeamBlock(tid);
                return t == null ? NimCloud.<Team>fail(803) : ok(t);
            }
        }

        @Override
        public Team queryTeamBlock(String tid) {
            synchronized (lock) {
                TeamRecord t = teams.get(tid);
                return t == null || current == null || t.member(current) == null ? null : team(t, current);
            }
        }

        @Override
        public List<Team> queryTeamListBlock() {
            synchronized (lock) {
                return myTeams();
            }
        }

        @Override
        public InvocationFuture<List<Team>> queryTeamListById(List<String> tids) {
            synchronized (lock) {
                List<Team> list = new ArrayList<>();
                for (String tid : tids) {
                    Team t = queryTeamBlock(tid);
                    if (t != null) {
                        list.add(t);
                    }
                }
                return ok(list);
            }
        }

        @Override
        public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
            synchronized (lock) {
                int code = check(tid);
                return code != 0 ? NimCloud.<List<TeamMember>>fail(code) : ok(members(teams.get(tid)));
            }
        }

        @Override
        public TeamMember queryTeamMemberBlock(String tid, String account) {
            synchronized (lock) {
                TeamRecord t = teams.get(tid);
                MemberRecord m = t == null ? null : t.members.get(account);
                return m == null ? null : member(tid, m);
            }
        }

        @Override
        public InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value) {
            synchronized (lock) {
                int code = check(tid);
                if (code != 0) {
                    return fail(code);
                }
                TeamRecord t = teams.get(tid);
                if (t.member(current).type == TeamMemberType.Normal) {
                    return fail(802);
                }
                // Only the announcement is stored in this stub. A name, introduction or any other
                // field passes the same checks, answers 200 and is then dropped. The real service
                // updates whichever field is named.
                if (field == TeamFieldEnum.Announcement) {
                    t.announcement = (String) value;
                }
                return ok(null);
            }
        }

        @Override
        public InvocationFuture<Void> muteTeam(String tid, boolean mute) {
            synchronized (lock) {
                int code = check(tid);
                if (code != 0) {
                    return fail(code);
                }
                if (mute) {
                    accounts.get(current).mutedTeams.add(tid);
                } else {
                    accounts.get(current).mutedTeams.remove(tid);
                }
                return ok(null);
            }
        }

        @Override
        public InvocationFuture<Void> quitTeam(String tid) {
            synchronized (lock) {
                int code = check(tid);
                if (code != 0) {
                    return fail(code);
                }
                TeamRecord t = teams.get(tid);
                if (t.member(current).type == TeamMemberType.Owner) {
                    return fail(802);
                }
                leave(t, current);
                return ok(null);
            }
        }

        @Override
        public InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                TeamRecord t = teams.get(tid);
                if (t == null) {
                    return fail(803);
                }
                if (t.member(current) != null) {
                    return fail(809);
                }
                if (t.count() >= TEAM_MEMBER_LIMIT) {
                    return fail(801);
                }
                join(t, current, TeamMemberType.Normal);
                return ok(team(t, current));
            }
        }

        @Override
        public InvocationFuture<Void> removeMember(String tid, String account) {
            synchronized (lock) {
                int code = check(tid);
                if (code != 0) {
                    return fail(code);
                }
                TeamRecord t = teams.get(tid);
                MemberRecord target = t.member(account);
                if (target == null) {
                    return fail(404);
                }
                if (!over(t.member(current), target)) {
                    return fail(802);
                }
                leave(t, account);
                return ok(null);
            }
        }

        @Override
        public InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts) {
            return setManagers(tid, accounts, TeamMemberType.Manager);
        }

        @Override
        public InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts) {
            return setManagers(tid, accounts, TeamMemberType.Normal);
        }

        private InvocationFuture<List<TeamMember>> setManagers(String tid, List<String> accounts, TeamMemberType type) {
            synchronized (lock) {
                int code = check(tid);
                if (code != 0) {
                    return fail(code);
                }
                TeamRecord t = teams.get(tid);
                if (t.member(current).type != TeamMemberType.Owner) {
                    return fail(802);
                }
                for (String account : accounts) {
                    MemberRecord m = t.member(account);
                    if (m == null) {
                        return fail(404);
                    }
                    if (m.type == TeamMemberType.Owner) {
                        return fail(802);
                    }
                }
                List<TeamMember> changed = new ArrayList<>();
                for (String account : accounts) {
                    MemberRecord m = t.member(account);
                    m.type = type;
                    changed.add(member(tid, m));
                }
                return ok(changed);
            }
        }

        @Override
        public InvocationFuture<Void> muteTeamMember(String tid, String account, boolean mute) {
            synchronized (lock) {
                int code = check(tid);
                if (code != 0) {
                    return fail(code);
                }
                TeamRecord t = teams.get(tid);
                MemberRecord target = t.member(account);
                if (target == null) {
                    return fail(404);
                }
                if (!over(t.member(current), target)) {
                    return fail(802);
                }
                target.mute = mute;
                return ok(null);
            }
        }
    }

    private static class Msgs implements MsgService {

        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            synchronized (lock) {
                chatting = key(account, sessionType);
            }
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                IMMessage m = new IMMessage(message.getUuid(), current, message.getSessionId(), message.getSessionType(),
                        message.getContent(), message.getAttachment(), message.getTime());
                if (m.getSessionType() == SessionTypeEnum.P2P) {
                    if (!accounts.containsKey(m.getSessionId())) {
                        return fail(404);
                    }
                    deliverP2P(m);
                } else {
                    TeamRecord t = teams.get(m.getSessionId());
                    if (t == null) {
                        return fail(803);
                    }
                    MemberRecord me = t.member(current);
                    if (me == null) {
                        return fail(804);
                    }
                    if (me.mute) {
                        return fail(802);
                    }
                    sent.add(m);
                    for (MemberRecord r : t.members.values()) {
                        if (r.inTeam) {
                            keep(r.account, m);
                        }
                    }
                }
                return ok(null);
            }
        }

        @Override
        public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
            synchronized (lock) {
                if (current != null) {
                    accounts.get(current).history.remove(key(account, sessionType));
                }
            }
        }

        @Override
        public void updateRecent(RecentContact recent) {
            synchronized (lock) {
                if (current != null) {
                    Map<String, RecentContact> recents = accounts.get(current).recents;
                    String k = key(recent.getContactId(), recent.getSessionType());
                    if (recents.containsKey(k)) {
                        recents.get(k).setTag(recent.getTag());
                    } else {
                        recents.put(k, copy(recent));
                    }
                }
            }
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            synchronized (lock) {
                List<RecentContact> list = new ArrayList<>();
                if (current != null) {
                    for (RecentContact r : accounts.get(current).recents.values()) {
                        list.add(copy(r));
                    }
                }
                Collections.sort(list, new Comparator<RecentContact>() {
                    @Override
                    public int compare(RecentContact a, RecentContact b) {
                        return Long.compare(b.getTime(), a.getTime());
                    }
                });
                return ok(list);
            }
        }

        @Override
        public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
            synchronized (lock) {
                if (unreachable() != 0) {
                    return fail(unreachable());
                }
                String sessionId = anchor.getSessionId();
                SessionTypeEnum type = anchor.getSessionType();
                if (type == SessionTypeEnum.Team) {
                    TeamRecord t = teams.get(sessionId);
                    if (t == null) {
                        return fail(803);
                    }
                    if (t.member(current) == null) {
                        return fail(804);
                    }
                }
                long until = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
                List<IMMessage> list = new ArrayList<>();
                for (int i = sent.size() - 1; i >= 0 && list.size() < limit; i--) {
                    IMMessage m = sent.get(i);
                    if (m.getSessionType() != type || m.getTime() > until) {
                        continue;
                    }
                    if (type == SessionTypeEnum.Team) {
                        if (m.getSessionId().equals(sessionId)) {
                            list.add(m);
                        }
                    } else if (m.getFromAccount().equals(current) && m.getSessionId().equals(sessionId)) {
                        list.add(m);
                    } else if (m.getFromAccount().equals(sessionId) && m.getSessionId().equals(current)) {
                        // as the receiver holds it: the session is the sender
                        list.add(new IMMessage(m.getUuid(), sessionId, sessionId, SessionTypeEnum.P2P,
                                m.getContent(), m.getAttachment(), m.getTime()));
                    }
                }
                if (persist) {
                    restore(current, list);
                }
                return ok(list);
            }
        }

        /** Puts the messages the account's history lacks back into it, in time order. */
        private static void restore(String account, List<IMMessage> messages) {
            Map<String, List<IMMessage>> history = accounts.get(account).history;
            for (IMMessage m : messages) {
                String k = key(m.getSessionId(), m.getSessionType());
                List<IMMessage> list = history.get(k);
                if (list == null) {
                    list = new ArrayList<>();
                    history.put(k, list);
                }
                boolean kept = false;
                int at = list.size();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getUuid().equals(m.getUuid())) {
                        kept = true;
                    }
                    if (at == list.size() && list.get(i).getTime() > m.getTime()) {
                        at = i;
                    }
                }
                if (!kept) {
                    list.add(at, m);
                }
            }
        }

        @Override
        public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor, int limit) {
            synchronized (lock) {
                List<IMMessage> list = new ArrayList<>();
                if (current != null) {
                    List<IMMessage> history = accounts.get(current).history.get(key(anchor.getSessionId(), anchor.getSessionType()));
                    long until = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
                    for (int i = history == null ? -1 : history.size() - 1; i >= 0 && list.size() < limit; i--) {
                        IMMessage m = history.get(i);
                        if (m.getTime() <= until && m.getAttachment() == null && m.getContent().contains(keyword)
                                && (fromAccounts == null || fromAccounts.isEmpty() || fromAccounts.contains(m.getFromAccount()))) {
                            list.add(m);
                        }
                    }
                }
                return ok(list);
            }
        }
    }

    private static class SystemMsgs implements SystemMessageService {

        @Override
        public int querySystemMessageUnreadCountBlock() {
            synchronized (lock) {
                return current == null ? 0 : accounts.get(current).systemUnread.size();
            }
        }

        @Override
        public List<SystemMessage> querySystemMessagesBlock(int offset, int limit) {
            synchronized (lock) {
                List<SystemMessage> list = new ArrayList<>();
                if (current != null) {
                    List<SystemMessage> all = accounts.get(current).systemMessages;
                    for (int i = offset; i < all.size() && list.size() < limit; i++) {
                        list.add(all.get(i));
                    }
                }
                return list;
            }
        }

        @Override
        public void resetSystemMessageUnreadCount() {
            synchronized (lock) {
                if (current != null) {
                    accounts.get(current).systemUnread.clear();
                }
                unreadChanged();
            }
        }

        @Override
        public void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
            synchronized (lock) {
                if (current == null) {
                    return;
                }
                List<SystemMessage> all = accounts.get(current).systemMessages;
                for (int i = 0; i < all.size(); i++) {
                    SystemMessage m = all.get(i);
                    if (m.getMessageId() == messageId) {
                        all.set(i, new SystemMessage(m.getMessageId(), m.getFromAccount(), m.getContent(), m.getType(),
                                status));
                    }
                }
            }
        }
    }

    private static class SystemMsgObservers implements SystemMessageObserver {

        @Override
        public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
            synchronized (lock) {
                unreadObservers.remove(observer);
                if (register) {
                    unreadObservers.add(observer);
                }
            }
        }
    }

    private static class MsgObservers implements MsgServiceObserve {

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            synchronized (lock) {
                receiveObservers.remove(observer);
                if (register) {
                    receiveObservers.add(observer);
                }
            }
        }
    }
}
