/*
 * Nested read-only types for one outsourcing order. ManufactureDetailBean extends DetailBean with
 * long dates and order fields, and the tag, image and reply types carry list entries.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 外协订单详情（manufactureDetail、tagList、imageList、repeatList）
 */
public class ZzOrderDetailsBean {

    public static class ManufactureDetailBean extends DetailBean {
        /**
         * The dates are long values here, matching AdDetailBean but not ServiceDetailVOBean's
         * Strings; an absent value reads as 0.
         */
        private long dueDate;
        private long expectDeliveryDate;
        /**
         * material, unit and quantity stay text, so a quantity such as "10" needs parsing before
         * any arithmetic.
         */
        private String material;
        private String unit;
        private String quantity;
        private String address;
        private String audienceOrientation;

        public long getDueDate() {
            return dueDate;
        }

        public long getExpectDeliveryDate() {
            return expectDeliveryDate;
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
         * The only reply type whose updateDate is a long; the Gg and Xq variants keep it as a
         * String, so shared display code cannot treat the three alike.
         */
        private long updateDate;

        public long getUpdateDate() {
            return updateDate;
        }
    }
}
