package com.garnedor.mep.attachment;

/**
 * 自定义消息的类型
 */
public interface CustomAttachmentType {

    /**
     * 猜拳消息
     */
    int Guess = 1;

    /**
     * 阅后即焚消息
     */
    int SnapChat = 2;

    /**
     * 贴图消息
     */
    int Sticker = 3;

    /**
     * 白板消息
     */
    int RTS = 4;

    /**
     * 红包消息
     */
    int RedPacket = 5;
    /**
     * 已领取红包消息
     */
    int OpenedRedPacket = 6;

    /**
     * 聊天室进入通知消息
     */
    int Accede = 7;

    /**
     * 合作机构自定义消息-资源
     *
     */
    int ZiYuan = 8;

    /**
     * 采购方自定义消息-采购
     */
    int CaiGou = 9;

    /**
     * 雇员消息-外协
     */
    int WaiXie = 10;

    /**
     * 团队
     */
    int Team = 12;

}
