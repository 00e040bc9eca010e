/*
 * Base type for the detail payloads of three info kinds. It holds publisher, location, status and
 * counter fields, and the subclasses extend it with their own date and order fields. It is
 * read-only, with no setters or constructor, so each field holds whatever deserialization put in.
 * A missing key leaves a String null and a count at 0.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 三种详情（Zz、Xq、Gg OrderDetailsBean 的 ManufactureDetailBean、ServiceDetailVOBean、AdDetailBean）共有的部分，
 * uIsCertified、buIsCertified为2时已认证
 */
public class DetailBean implements Serializable {
    private String id;
    private String saId;
    private String urn;
    private String cityAreaName;
    private String pronAreaName;
    private String subject;
    private String introduction;
    /**
     * Kept as a String, unlike the int flags in RepeatBean, so a check needs string equality, e.g.
     * "2".equals(getUIsCertified()) rather than a numeric comparison.
     */
    private String uIsCertified;
    private String buIsCertified;
    private String phoneNum;
    private String suName;
    private String buName;
    private String personName;
    private String statusId;
    /**
     * Three area id levels, each held as a String that stays null when the payload omits it.
     */
    private String areaId1;
    private String areaId2;
    private String areaId3;
    private String sysMenuId;
    /**
     * The three counters are primitives, so an absent value reads as 0 rather than null.
     */
    private int readCount;
    private int collectCount;
    private int bidCount;

    public String getId() {
        return id;
    }

    public String getSaId() {
        return saId;
    }

    public String getUrn() {
        return urn;
    }

    public String getCityAreaName() {
        return cityAreaName;
    }

    public String getPronAreaName() {
        return pronAreaName;
    }

    public String getSubject() {
        return subject;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getUIsCertified() {
        return uIsCertified;
    }

    public String getBuIsCertified() {
        return buIsCertified;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getSuName() {
        return suName;
    }

    public String getBuName() {
        return buName;
    }

    public String getPersonName() {
        return personName;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getAreaId1() {
        return areaId1;
    }

    public String getAreaId2() {
        return areaId2;
    }

    public String getAreaId3() {
        return areaId3;
    }

    public String getSysMenuId() {
        return sysMenuId;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public int getBidCount() {
        return bidCount;
    }
}
