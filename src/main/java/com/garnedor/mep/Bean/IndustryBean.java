/*
 * Mutable industry option. status is a plain int with no range enforced here, so the meaning of
 * each value is up to callers. id is a String, unlike GgMenuBean's int id.
 */
package com.garnedor.mep.Bean;

/**
 * 描述: 产业资源的行业（名称、选中状态、菜单id）
 */
public class IndustryBean {
    private String industry;
    private int status;
    private String id;

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
