/*
 * Nested read-only types for one resource detail. AdDetailBean adds dates and one more
 * certification flag to DetailBean, while the tag, image and reply types carry list entries.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 产业资源（广告）详情（adDetail、tagList、imageList、repeatList）
 */
public class GgOrderDetailsBean {

    public static class AdDetailBean extends DetailBean {
        /**
         * Both dates are long values while updateDate is a String, so they need different
         * formatting; an unset long reads as 0.
         */
        private long dueDate;
        private long expectDeliveryDate;
        private String updateDate;
        private String suIsCertified;

        public long getDueDate() {
            return dueDate;
        }

        public long getExpectDeliveryDate() {
            return expectDeliveryDate;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getSuIsCertified() {
            return suIsCertified;
        }
    }

    public static class TagListBean implements Serializable {
        private String tagName;

        public String getTagName() {
            return tagName;
        }
    }

    public static class ImageListBean implements Serializable {
        private String urn;

        public String getUrn() {
            return urn;
        }
    }

    /**
     * 抢单/留言（RepeatBean），带更新时间
     */
    public static class RepeatListBean extends RepeatBean {
        /**
         * Declared as a String here, whereas the same field in ZzOrderDetailsBean is a long.
         */
        private String updateDate;

        public String getUpdateDate() {
            return updateDate;
        }
    }
}
