// Stand-in for the NetEase UI kit class com.netease.nim.uikit.cache.TeamDataCache: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群资料与群成员缓存。sync() 把缓存与群服务对照，变化通知给观察者
 */
public class TeamDataCache {

    public interface TeamDataChangedObserver {
        void onUpdateTeams(List<Team> teams);

        void onRemoveTeam(Team team);
    }

    public interface TeamMemberDataChangedObserver {
        void onUpdateTeamMember(List<TeamMember> members);

        void onRemoveTeamMember(TeamMember member);
    }

    private static final TeamDataCache instance = new TeamDataCache();

    private final Map<String, Team> teams = new LinkedHashMap<>();

    /** 群id -> (账号 -> 成员) */
    private final Map<String, Map<String, TeamMember>> members = new LinkedHashMap<>();

    private final List<TeamDataChangedObserver> teamObservers = new ArrayList<>();

    private final List<TeamMemberDataChangedObserver> memberObservers = new ArrayList<>();

    public static TeamDataCache getInstance() {
        return instance;
    }

    /**
     * 我所在的群，不在群中时返回null
     */
    public Team getTeamById(String tid) {
        // Each call asks the team service again rather than answering from the cache as the real
        // kit does. A team that is found is also cached.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(tid);
        if (team != null) {
            remember(team);
        }
        return team;
    }

    public void fetchTeamById(String tid, final SimpleCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(tid).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team result, Throwable exception) {
                if (code == 200 && result != null) {
                    remember(result);
                }
                if (callback != null) {
                    callback.onResult(code == 200 && result != null, result);
                }
            }
        });
    }

    public void registerTeamDataChangedObserver(TeamDataChangedObserver observer) {
        if (!teamObservers.contains(observer)) {
            teamObservers.add(observer);
        }
    }

    public void unregisterTeamDataChangedObserver(TeamDataChangedObserver observer) {
        teamObservers.remove(observer);
    }

    public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer) {
        if (!memberObservers.contains(observer)) {
            memberObservers.add(observer);
        }
    }

    public void unregisterTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer) {
        memberObservers.remove(observer);
    }

    private void remember(Team team) {
        teams.put(team.getId(), team);
        if (!members.containsKey(team.getId())) {
            members.put(team.getId(), new LinkedHashMap<String, TeamMember>());
            syncMembers(team.getId());
        }
    }

    /**
     * 与群服务对照缓存的群和成员：群资料变了通知 onUpdateTeams，已不在群中通知 onRemoveTeam；
     * 成员新增或变更通知 onUpdateTeamMember，离开的成员通知 onRemoveTeamMember
     */
    public void sync() {
        List<Team> updated = new ArrayList<>();
        for (Team old : new ArrayList<>(teams.values())) {
            Team now = NIMClient.getService(TeamService.class).queryTeamBlock(old.getId());
            if (now == null) {
                teams.remove(old.getId());
                members.remove(old.getId());
                for (TeamDataChangedObserver o : new ArrayList<>(teamObservers)) {
                    o.onRemoveTeam(old);
                }
                continue;
            }
            teams.put(now.getId(), now);
            // There is no SDK team-update observer here, so a change is seen only when the key()
            // strings of the old and new team differ. A change to a field outside key() raises no
            // onUpdateTeams.
            if (!key(old).equals(key(now))) {
                updated.add(now);
            }
            syncMembers(now.getId());
        }
        if (!updated.isEmpty()) {
            for (TeamDataChangedObserver o : new ArrayList<>(teamObservers)) {
                o.onUpdateTeams(updated);
            }
        }
    }

    private void syncMembers(final String tid) {
        NIMClient.getService(TeamService.class).queryMemberList(tid).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                Map<String, TeamMember> old = members.get(tid);
                if (code != 200 || result == null || old == null) {
                    return;
                }
                boolean first = old.isEmpty();
                Map<String, TeamMember> now = new LinkedHashMap<>();
                List<TeamMember> updated = new ArrayList<>();
                for (TeamMember m : result) {
                    now.put(m.getAccount(), m);
                    TeamMember o = old.remove(m.getAccount());
                    // Unlike the real kit, which relays the SDK's member observers, a member
                    // counts as updated only when it is new or its type or mute state differs. The
                    // first list fetched for a team fills the cache without notifying anyone.
                    if (o == null || o.getType() != m.getType() || o.isMute() != m.isMute()) {
                        updated.add(m);
                    }
                }
                members.put(tid, now);
                if (first) {
                    return;
                }
                for (TeamMemberDataChangedObserver o : new ArrayList<>(memberObservers)) {
                    if (!updated.isEmpty()) {
                        o.onUpdateTeamMember(updated);
                    }
                    for (TeamMember gone : old.values()) {
                        TeamMember left = NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, gone.getAccount());
                        o.onRemoveTeamMember(left != null ? left : gone);
                    }
                }
            }
        });
    }

    private static String key(Team t) {
        return t.getName() + "|" + t.getIcon() + "|" + t.getIntroduce() + "|" + t.getAnnouncement() + "|"
                + t.getExtServer() + "|" + t.getCreator() + "|" + t.getMemberCount() + "|" + t.mute();
    }
}
