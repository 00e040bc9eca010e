package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 描述: 外协订单详情（manufactureDetail、tagList、imageList、repeatList）
 */
public class ZzOrderDetailsBean {

    public static class ManufactureDetailBean implements Serializable {
        private String id;
        private String saId;
        private String urn;
        private String cityAreaName;
        private String pronAreaName;
        private String subject;
        private long dueDate;
        private long expectDeliveryDate;
        private String introduction;
        private String material;
        private String unit;
        private String quantity;
        private String address;
        private String audienceOrientation;
        private String uIsCertified;
        private String buIsCertified;
        private String phoneNum;
        private String suName;
        private String buName;
        private String personName;
        private String statusId;
        private String areaId1;
        private String areaId2;
        private String areaId3;
        private String sysMenuId;
        private int readCount;
        private int collectCount;
        private int bidCount;

        public String getId() {
            return id;
        }

        public String getSaId() {
            return saId;
        }

        public String getUrn() {
            return urn;
        }

        public String getCityAreaName() {
            return cityAreaName;
        }

        public String getPronAreaName() {
            return pronAreaName;
        }

        public String getSubject() {
            return subject;
        }

        public long getDueDate() {
            return dueDate;
        }

        public long getExpectDeliveryDate() {
            return expectDeliveryDate;
        }

        public String getIntroduction() {
            return introduction;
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

        public String getUIsCertified() {
            return uIsCertified;
        }

        public String getBuIsCertified() {
            return buIsCertified;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getSuName() {
            return suName;
        }

        public String getBuName() {
            return buName;
        }

        public String getPersonName() {
            return personName;
        }

        public String getStatusId() {
            return statusId;
        }

        public String getAreaId1() {
            return areaId1;
        }

        public String getAreaId2() {
            return areaId2;
        }

        public String getAreaId3() {
            return areaId3;
        }

        public String getSysMenuId() {
            return sysMenuId;
        }

        public int getReadCount() {
            return readCount;
        }

        public int getCollectCount() {
            return collectCount;
        }

        public int getBidCount() {
            return bidCount;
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
        private long updateDate;

        public long getUpdateDate() {
            return updateDate;
        }
    }
}
