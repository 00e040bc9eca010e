/*
 * Mutable share card in which each setter overwrites one field without checks. A caller builds the
 * card field by field, and any field left unset stays null.
 */
package com.garnedor.mep.Bean;

/**
 * 描述: 我的发布（分享到聊天时用的标题、地址、图片、时间和关联的信息）
 */
public class ZuixinBean {
    private String title;
    private String location;
    /**
     * correlationTypeId and correlationId together identify the linked item; both are Strings, so
     * a numeric id has to be converted before it is set.
     */
    private String correlationTypeId;
    private String correlationId;
    private String url;
    /**
     * time is free text, and no format is enforced here.
     */
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCorrelationTypeId() {
        return correlationTypeId;
    }

    public void setCorrelationTypeId(String correlationTypeId) {
        this.correlationTypeId = correlationTypeId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
