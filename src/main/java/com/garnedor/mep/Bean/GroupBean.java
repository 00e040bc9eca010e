/*
 * Mutable pair of a description and a media address; the setters overwrite without checks, so null
 * or empty text is stored as given.
 */
package com.garnedor.mep.Bean;

/**
 * 描述: 资源详情里的图文（描述和图片/视频地址）
 */
public class GroupBean {
    private String des;
    private String url;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
