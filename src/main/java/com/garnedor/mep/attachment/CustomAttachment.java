/*
 * Base for custom chat message attachments: toJson wraps the subclass's packData result under
 * "data" next to the integer type, and fromJson passes a received data object to parseData. Each
 * subclass sets its type through the constructor and supplies both halves of the conversion.
 */
package com.garnedor.mep.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息的基类：消息内容为 {"type": 类型(CustomAttachmentType), "data": 子类packData()的内容}
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * 收到消息后，用data里的内容还原附件
     */
    public void fromJson(JSONObject data) {
        // A null data object is skipped, leaving the subclass fields at their defaults.
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        JSONObject data = packData();
        // If packData returns null, the "data" key is left out of the JSON.
        if (data != null) {
            object.put("data", data);
        }
        return object.toJSONString();
    }

    public int getType() {
        return type;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
