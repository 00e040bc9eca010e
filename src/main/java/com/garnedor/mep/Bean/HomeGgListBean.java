package com.garnedor.mep.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述: 首页产业资源（广告）列表
 */
public class HomeGgListBean {

    /**
     * 列表中的一条：图片列表和资源信息
     */
    public static class ListBean implements Serializable {
        private List<GetGalleryCorrelationListBean> getGalleryCorrelationList;
        private GetAdListBean getAdList;

        public List<GetGalleryCorrelationListBean> getGetGalleryCorrelationList() {
            return getGalleryCorrelationList;
        }

        public GetAdListBean getGetAdList() {
            return getAdList;
        }

        public static class GetAdListBean implements Serializable {
            private String id;
            private String subject;
            private String introduction;
            private String areaName;
            private int enabled;//1为置顶推广
            private int readCount;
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
}
