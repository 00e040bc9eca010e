/*
 * Declares a custom attachment of type ZiYuan that carries no data: parseData ignores the given
 * JSON object and packData returns null.
 */
package com.garnedor.mep.attachment;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 合作机构自定义消息-资源
 */
public class ZiYuanAttachment extends CustomAttachment implements Serializable{

    public ZiYuanAttachment() {
        super(CustomAttachmentType.ZiYuan);
    }


    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    protected JSONObject packData() {
        return null;
    }
}
