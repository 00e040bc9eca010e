/*
 * Model for one listing row. The constructor fixes title, location, unit and left_time, which have
 * getters but no setters. The id, type, area, count, menu and status fields are filled through
 * setters and remain null until then. Every field is a String, so counts and times are never
 * parsed here.
 */
package com.garnedor.mep.Bean;

/**
 *描述: 招标/投标 Bean
 */
public class publishItem {
    private String id; //订单编号
    private String type; // 判断是否是plan
    private String title;
    private String location;
    private String unit;
    private String left_time;

    /**
     * areaId2, areaId3 and areaName are independent; setting an id does not fill in the name.
     */
    private String areaId2;
    private String areaId3;
    private String areaName;
    /**
     * countNum is text; callers parse it before any arithmetic.
     */
    private String countNum;
    private String sysMenuId;
    private String statusId;

    /**
     * All four parameters are Strings, so order matters: title, location, unit, left_time.
     */
    public publishItem(String title, String location, String unit, String left_time) {
        this.title = title;
        this.location = location;
        this.unit = unit;
        this.left_time = left_time;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getUnit() {
        return unit;
    }

    public String getLeft_time() {
        return left_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountNum(String countNum) {
        this.countNum = countNum;
    }

    public String getCountNum() {
        return countNum;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setSysMenuId(String sysMenuId) {
        this.sysMenuId = sysMenuId;
    }

    public String getSysMenuId() {
        return sysMenuId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaId2(String areaId2) {
        this.areaId2 = areaId2;
    }

    public String getAreaId2() {
        return areaId2;
    }

    public void setAreaId3(String areaId3) {
        this.areaId3 = areaId3;
    }

    public String getAreaId3() {
        return areaId3;
    }
}
