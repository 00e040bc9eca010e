/*
 * Read-only holder for one banner entry; with no setters or constructor, urn and uri stay null
 * unless set by deserialization or reflection.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 首页轮播图
 * Gson按JSON的key解析list里的每一项（urn为图片，uri为点击后打开的地址）
 */
public class BannerBean {

    public static class ListBean implements Serializable {
        private String urn;
        private String uri;

        public String getUrn() {
            return urn;
        }

        public String getUri() {
            return uri;
        }
    }
}
