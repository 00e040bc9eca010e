/*
 * Nested read-only types for one need detail. ServiceDetailVOBean extends DetailBean with date and
 * order fields, and the tag, image and reply types carry list entries.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 采购需求详情（serviceDetailVO、tagList、imageList、repeatList）
 */
public class XqOrderDetailsBean {

    public static class ServiceDetailVOBean extends DetailBean {
        /**
         * Both dates are Strings here, while the outsourcing and resource detail beans use long
         * for their dates, so shared date handling cannot assume one type.
         */
        private String dueDate;
        private String expectCompleteDate;
        /**
         * material, unit and quantity are all text, and nothing in this class parses them.
         */
        private String material;
        private String unit;
        private String quantity;
        private String address;
        private String audienceOrientation;

        public String getDueDate() {
            return dueDate;
        }

        public String getExpectCompleteDate() {
            return expectCompleteDate;
        }

        public String getMaterial() {
            return material;
        }

        public String getUnit() {
            return unit;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getAddress() {
            return address;
        }

        public String getAudienceOrientation() {
            return audienceOrientation;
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
         * updateDate is a String, matching GgOrderDetailsBean but not ZzOrderDetailsBean, which
         * uses a long.
         */
        private String updateDate;

        public String getUpdateDate() {
            return updateDate;
        }
    }
}
