/*
 * One row of the mixed hot list. It carries its own gallery, text and counters instead of
 * extending HomeListBean, and its getter names follow the field names, hence
 * getGetGalleryCorrelation.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述: 首页热门信息列表（外协、采购、资源混排），type为3外协/4采购/其他为资源
 */
public class HomeRmListBean {

    public static class ListBean implements Serializable {
        private List<GetGalleryCorrelationBean> getGalleryCorrelation;
        private String id;
        /**
         * A String, so checking the kinds named in the class comment needs text comparison, e.g.
         * "3".equals(getType()).
         */
        private String type;
        private String title;
        private String context;
        private String area;
        private String zhiding;
        /**
         * readCount is a primitive and reads 0 when absent, whereas updateDate stays null.
         */
        private int readCount;
        private String updateDate;

        public List<GetGalleryCorrelationBean> getGetGalleryCorrelation() {
            return getGalleryCorrelation;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContext() {
            return context;
        }

        public String getArea() {
            return area;
        }

        public String getZhiding() {
            return zhiding;
        }

        public int getReadCount() {
            return readCount;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        /**
         * Nested one level deeper than HomeListBean's gallery type. The two are distinct classes
         * even though both hold only urn.
         */
        public static class GetGalleryCorrelationBean implements Serializable {
            private String urn;

            public String getUrn() {
                return urn;
            }
        }
    }
}
