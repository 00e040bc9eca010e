/*
 * Read-only payload used to prefill an edit form. ObjectBean holds the published fields, while
 * TagBean and GalleryBean each carry one tag or image together with its own id. Every field has
 * only a getter, so these objects cannot be updated in place.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 编辑已发布的信息时回显的数据（object、tag、gallery）
 */
public class OrderEchoBean {

    public static class ObjectBean implements Serializable {
        private String id;
        private String subject;
        private String introduction;
        private String sysMenuId;
        private String material;
        /**
         * quantity is text, not a number, so any arithmetic needs parsing and must handle empty or
         * non-numeric input.
         */
        private String quantity;
        private String unit;
        /**
         * Only the second and third area levels are present here, unlike DetailBean, which also
         * has areaId1.
         */
        private String areaId2;
        private String areaId3;
        private String address;
        /**
         * Three long dates; a missing key leaves 0, which has to be told apart from a real value.
         */
        private long dueDate;
        private long expectDeliveryDate;
        private long expectCompleteDate;
        private String audienceOrientation;

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getSysMenuId() {
            return sysMenuId;
        }

        public String getMaterial() {
            return material;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getUnit() {
            return unit;
        }

        public String getAreaId2() {
            return areaId2;
        }

        public String getAreaId3() {
            return areaId3;
        }

        public String getAddress() {
            return address;
        }

        public long getDueDate() {
            return dueDate;
        }

        public long getExpectDeliveryDate() {
            return expectDeliveryDate;
        }

        public long getExpectCompleteDate() {
            return expectCompleteDate;
        }

        public String getAudienceOrientation() {
            return audienceOrientation;
        }
    }

    public static class TagBean implements Serializable {
        /**
         * Unlike the tag and image types in the detail beans, these entries also carry an id.
         */
        private String id;
        private String tagName;

        public String getId() {
            return id;
        }

        public String getTagName() {
            return tagName;
        }
    }

    public static class GalleryBean implements Serializable {
        private String id;
        private String urn;

        public String getId() {
            return id;
        }

        public String getUrn() {
            return urn;
        }
    }
}
