// Stand-in for the NetEase UI kit class com.netease.nim.uikit.team.helper.TeamHelper: the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.team.helper;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.Comparator;

public class TeamHelper {

    /**
     * 群成员排序：群主在前，其次管理员，最后普通成员；同类成员保持原有顺序
     */
    public static Comparator<TeamMember> teamMemberComparator = new Comparator<TeamMember>() {
        @Override
        public int compare(TeamMember l, TeamMember r) {
            return rank(l) - rank(r);
        }
    };

    private static int rank(TeamMember member) {
        if (member == null) {
            return 3;
        }
        return member.getType() == TeamMemberType.Owner ? 0 : member.getType() == TeamMemberType.Manager ? 1 : 2;
    }
}
