package com.garnedor.mep.test;

/**
 * A friend, a team member or a team in the search and share lists: saId is the IM account (or the
 * team id), name what the row shows, iconURL its avatar, sortLetters the row position a picked
 * entry came from.
 */
public class GroupMemberBean {

    private String name;
    private String saId;
    private String iconURL;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSaId() {
        return saId;
    }

    public void setSaId(String saId) {
        this.saId = saId;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
