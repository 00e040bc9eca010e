/*
 * Read-only hot-post record in which every field except the gallery list is a String, including
 * the counts and flags. The getter names mirror the field names, underscores included.
 */
package com.garnedor.mep.Bean;

import java.util.List;

/**
 * 描述: 热门发布（作者、图片、统计数）
 */
public class RemenBean {
    private List<String> gallery;
    private String saId;
    private String headUrl;
    private String authorName;
    private String releaseTime;
    private String orderType;
    /**
     * Snake-case fields keep their names in getters such as getIs_certified, so renaming a field
     * changes every caller.
     */
    private String is_certified;
    private String status_id;
    private String expired;
    private String subject;
    private String introduction;
    private String area;
    /**
     * The counts are text, so sorting or adding them requires parsing, and an empty or null value
     * must be handled first. For example, by string order "12" sorts before "9".
     */
    private String collect_count;
    private String bid_count;
    private String read_count;

    public List<String> getGallery() {
        return gallery;
    }

    public String getSaId() {
        return saId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getIs_certified() {
        return is_certified;
    }

    public String getStatus_id() {
        return status_id;
    }

    public String getExpired() {
        return expired;
    }

    public String getSubject() {
        return subject;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getArea() {
        return area;
    }

    public String getCollect_count() {
        return collect_count;
    }

    public String getBid_count() {
        return bid_count;
    }

    public String getRead_count() {
        return read_count;
    }
}
