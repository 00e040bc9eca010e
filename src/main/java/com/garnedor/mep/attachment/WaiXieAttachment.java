/*
 * Implements the SDK's MsgAttachment with no fields; toJson returns null whether send is true or
 * false.
 */
package com.garnedor.mep.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 雇员端-外协消息
 */
public class WaiXieAttachment implements MsgAttachment {



    public WaiXieAttachment(){

    }

    @Override
    public String toJson(boolean send) {
        return null;
    }
}
