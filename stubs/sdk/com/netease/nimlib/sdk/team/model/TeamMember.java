// Stand-in for the NetEase IM SDK class TeamMember (one member of a team): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.io.Serializable;

public class TeamMember implements Serializable {

    private final String tid;

    private final String account;

    private final TeamMemberType type;

    private final boolean inTeam;

    private final boolean mute;

    public TeamMember(String tid, String account, TeamMemberType type, boolean inTeam, boolean mute) {
        this.tid = tid;
        this.account = account;
        this.type = type;
        this.inTeam = inTeam;
        this.mute = mute;
    }

    public String getTid() {
        return tid;
    }

    public String getAccount() {
        return account;
    }

    public TeamMemberType getType() {
        return type;
    }

    /** false once the member has left or was removed */
    public boolean isInTeam() {
        return inTeam;
    }

    /** true when the member may not speak in the team */
    public boolean isMute() {
        return mute;
    }
}
