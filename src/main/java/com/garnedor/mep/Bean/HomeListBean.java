/*
 * Shared base for home list rows. It owns the image list, and each subclass adds one Info field
 * under its own name, so images are read the same way for all three kinds. Info and the gallery
 * entry are nested Serializable types without setters.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页列表的一条：图片列表；外协（HomeZzListBean）、需求（HomeXqListBean）、资源（HomeGgListBean）
 * 的 ListBean 再各带自己名字下的信息（Info）
 */
public class HomeListBean implements Serializable {
    /**
     * Null unless it is filled from outside, since nothing here assigns it; check it before
     * reading the first image.
     */
    private List<GetGalleryCorrelationListBean> getGalleryCorrelationList;

    public List<GetGalleryCorrelationListBean> getGetGalleryCorrelationList() {
        return getGalleryCorrelationList;
    }

    public static class Info implements Serializable {
        private String id;
        private String subject;
        private String introduction;
        private String areaName;
        private int enabled;//1为置顶推广
        private int readCount;
        /**
         * Kept as a String, unlike the long timestamps in some of the detail beans.
         */
        private String updateDate;

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getAreaName() {
            return areaName;
        }

        public int getEnabled() {
            return enabled;
        }

        public int getReadCount() {
            return readCount;
        }

        public String getUpdateDate() {
            return updateDate;
        }
    }

    public static class GetGalleryCorrelationListBean implements Serializable {
        private String urn;

        public String getUrn() {
            return urn;
        }
    }
}
