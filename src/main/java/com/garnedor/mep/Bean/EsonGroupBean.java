/*
 * Mutable holder for one group's details, filled through setters and read through getters. Every
 * field is a String that stays null until its setter runs, so readers must handle missing values.
 * Numeric and flag-like values such as groupBalance, groupSize and isVipGroup are kept as text and
 * are never parsed or checked here.
 */
package com.garnedor.mep.Bean;

public class EsonGroupBean {
    /**
     * groupIcon and groupIconUrl are independent fields; setting one does not change the other.
     */
    private String groupIcon;
    private String groupIconUrl;
    private String isVipGroup;
    private String groupStatus;
    private String groupName;
    private String groupIntroduction;
    /**
     * groupId and neteaseGroupId are two separate identifiers, each with its own setter.
     */
    private String groupId;
    /**
     * Stored as given; any arithmetic needs the caller to parse the text first.
     */
    private String groupBalance;
    private String groupSize;// 群人数
    private String neteaseGroupId;

    public void setGroupIconUrl(String groupIconUrl) {
        this.groupIconUrl = groupIconUrl;
    }

    public String getGroupIconUrl() {
        return groupIconUrl;
    }

    public void setIsVipGroup(String isVipGroup) {
        this.isVipGroup = isVipGroup;
    }

    public String getIsVipGroup() {
        return isVipGroup;
    }

    public void setGroupStatus(String groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getGroupStatus() {
        return groupStatus;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }

    public void setGroupIntroduction(String groupIntroduction) {
        this.groupIntroduction = groupIntroduction;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBalance() {
        return groupBalance;
    }

    public void setGroupBalance(String groupBalance) {
        this.groupBalance = groupBalance;
    }

    public String getNeteaseGroupId() {
        return neteaseGroupId;
    }

    public void setNeteaseGroupId(String neteaseGroupId) {
        this.neteaseGroupId = neteaseGroupId;
    }

    public String getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(String groupSize) {
        this.groupSize = groupSize;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }
}
