/*
 * Holds a team message's team id, image, title and sender id as a custom attachment of type Team,
 * filling the fields from a JSON object in parseData and writing them back under the same four
 * keys in packData; toString gives the title for display in chat.
 */
package com.garnedor.mep.attachment;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 团队消息
 */
public class TeamAttachment extends CustomAttachment implements Serializable{

    private String teamId;
    private String Image;
    private String Title;
    private String sendSaId;//发送人id

    public TeamAttachment() {
        super(CustomAttachmentType.Team);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Keys are case-sensitive and must match those written by packData, so the capitalized
        // Image and Title keys have to stay the same on both sides.
        this.teamId = data.getString("teamId");
        this.Image = data.getString("Image");
        this.Title=data.getString("Title");
        this.sendSaId=data.getString("sendSaId");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("teamId", teamId);
        data.put("Image", Image);
        data.put("Title", Title);
        data.put("sendSaId", sendSaId);
        return data;
    }


    public void setTitle(String title) {
        Title = title;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTitle() {
        return Title;
    }

    public String getImage() {
        return Image;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setSendSaId(String sendSaId) {
        this.sendSaId = sendSaId;
    }

    public String getSendSaId() {
        return sendSaId;
    }

    /** 聊天中显示群名 */
    @Override
    public String toString() {
        return Title;
    }
}
