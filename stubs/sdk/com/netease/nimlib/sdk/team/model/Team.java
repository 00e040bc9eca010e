// Stand-in for the NetEase IM SDK class Team (a team as the logged-in account sees it): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.io.Serializable;

public class Team implements Serializable {

    private final String id;

    private final String name;

    private final String icon;

    private final String introduce;

    private final String announcement;

    private final String extServer;

    private final String creator;

    private final TeamTypeEnum type;

    private final int memberCount;

    private final boolean mute;

    private final boolean myTeam;

    public Team(String id, String name, String icon, String introduce, String announcement, String extServer,
                String creator, TeamTypeEnum type, int memberCount, boolean mute, boolean myTeam) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.introduce = introduce;
        this.announcement = announcement;
        this.extServer = extServer;
        this.creator = creator;
        this.type = type;
        this.memberCount = memberCount;
        this.mute = mute;
        this.myTeam = myTeam;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getAnnouncement() {
        return announcement;
    }

    /** the server's own data, JSON text set by the app's backend ("" when unset) */
    public String getExtServer() {
        return extServer;
    }

    /** the owner's account */
    public String getCreator() {
        return creator;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /** true when the logged-in account turned off message alerts of this team */
    public boolean mute() {
        return mute;
    }

    /** true when the logged-in account is a member */
    public boolean isMyTeam() {
        return myTeam;
    }
}
