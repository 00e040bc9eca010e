/*
 * Card attachment carrying an order or resource summary in a chat message. packData and parseData
 * map the seven string fields to and from JSON keys of the same names, and setCorrelationTypeId
 * derives the attachment type from correlationTypeId, so the type written by toJson follows that
 * field.
 */
package com.garnedor.mep.attachment;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 信息卡片消息（把外协订单、采购需求、产业资源分享到聊天中）
 * correlationTypeId为3外协/4采购/5资源，消息类型随之为WaiXie/CaiGou/ZiYuan
 */
public class QueryAttachment extends CustomAttachment implements Serializable {

    private String flag;//1为订单，2为资源
    private String title;//标题
    private String image;//图片地址
    private String address;//区域
    private String time;//时间
    private String correlationTypeId;//信息类型
    private String correlationId;//信息ID

    public QueryAttachment() {
        // Starts as WaiXie until a correlation type id is set.
        super(CustomAttachmentType.WaiXie);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.flag = data.getString("flag");
        this.title = data.getString("title");
        this.image = data.getString("image");
        this.address = data.getString("address");
        this.time = data.getString("time");
        // Going through the setter rather than a plain assignment is what restores type on a
        // received card.
        setCorrelationTypeId(data.getString("correlationTypeId"));
        this.correlationId = data.getString("correlationId");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("flag", flag);
        data.put("title", title);
        data.put("image", image);
        data.put("address", address);
        data.put("time", time);
        data.put("correlationTypeId", correlationTypeId);
        data.put("correlationId", correlationId);
        return data;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCorrelationTypeId() {
        return correlationTypeId;
    }

    public void setCorrelationTypeId(String correlationTypeId) {
        this.correlationTypeId = correlationTypeId;
        // Only the exact strings "4" and "5" choose CaiGou and ZiYuan; null or any other value
        // falls back to WaiXie. For example "5" gives ZiYuan, while "05" gives WaiXie.
        if ("4".equals(correlationTypeId)) {
            type = CustomAttachmentType.CaiGou;
        } else if ("5".equals(correlationTypeId)) {
            type = CustomAttachmentType.ZiYuan;
        } else {
            type = CustomAttachmentType.WaiXie;
        }
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    /** 聊天中显示标题 */
    @Override
    public String toString() {
        // Returns null when no title has been set or parsed.
        return title;
    }
}
