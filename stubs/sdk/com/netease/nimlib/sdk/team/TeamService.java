// Stand-in for the NetEase IM SDK interface TeamService (teams and their members): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;

/**
 * Failure codes: 803 no such team, 804 not in the team, 802 no permission, 801 team full (500),
 * 809 already in the team, 404 no such member.
 */
public interface TeamService {

    /** any team, joined or not */
    InvocationFuture<Team> searchTeam(String tid);

    /** a team of the logged-in account */
    InvocationFuture<Team> queryTeam(String tid);

    /** a team of the logged-in account, null when it is not one */
    Team queryTeamBlock(String tid);

    /** the teams of the logged-in account */
    List<Team> queryTeamListBlock();

    /** those of tids that are teams of the logged-in account */
    InvocationFuture<List<Team>> queryTeamListById(List<String> tids);

    /** the members that are in the team */
    InvocationFuture<List<TeamMember>> queryMemberList(String tid);

    /** null when account never was a member */
    TeamMember queryTeamMemberBlock(String tid, String account);

    /** owner and managers only */
    InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value);

    /** turns message alerts of the team off (true) or on for the logged-in account */
    InvocationFuture<Void> muteTeam(String tid, boolean mute);

    /** the owner cannot quit */
    InvocationFuture<Void> quitTeam(String tid);

    /** joins at once unless the team is full */
    InvocationFuture<Team> applyJoinTeam(String tid, String postscript);

    /** the owner removes anyone else, a manager only normal members */
    InvocationFuture<Void> removeMember(String tid, String account);

    /** owner only; answers the changed members */
    InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts);

    /** owner only; answers the changed members */
    InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts);

    /** the owner mutes anyone else, a manager only normal members */
    InvocationFuture<Void> muteTeamMember(String tid, String account, boolean mute);
}
