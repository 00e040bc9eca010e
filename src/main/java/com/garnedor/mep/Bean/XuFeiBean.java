/*
 * Mutable record of group ids, icon, name, release time and a status flag, each null until its
 * setter is called.
 */
package com.garnedor.mep.Bean;

/**
   *描述: 群聊界面(续费Bean)
 */

public class XuFeiBean {
    /**
     * groupAllocationId, groupId and neteaseGroupId are three independent identifiers.
     */
    private String groupAllocationId;
    private String groupId;
    private String neteaseGroupId;
    private String icon;
    private String name;
    /**
     * A Boolean wrapper, so it can be null; unboxing a null getStatus() result into a boolean
     * throws NullPointerException.
     */
    private Boolean status;
    /**
     * Kept as raw text; no date parsing happens here.
     */
    private String releaseTime;

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupAllocationId() {
        return groupAllocationId;
    }

    public void setGroupAllocationId(String groupAllocationId) {
        this.groupAllocationId = groupAllocationId;
    }

    public String getNeteaseGroupId() {
        return neteaseGroupId;
    }

    public void setNeteaseGroupId(String neteaseGroupId) {
        this.neteaseGroupId = neteaseGroupId;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
