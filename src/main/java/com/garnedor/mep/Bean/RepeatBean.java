/*
 * Read-only base for reply entries, holding identity, contact details and the reply text. The
 * three detail beans each extend it with their own updateDate type.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 抢单/留言：三种详情（Zz、Xq、Gg OrderDetailsBean）的 RepeatListBean 共有的部分，
 * uIsCertified、buIsCertified为2时已认证
 */
public class RepeatBean implements Serializable {
    private String cid;
    private String saId;
    private String urn;
    private String buName;
    private String suName;
    private String personName;
    private String phoneNum;
    /**
     * commentaryText is the only free-text field, and it stays null when absent.
     */
    private String commentaryText;
    /**
     * Certification flags are ints here but Strings in DetailBean, so a check here reads
     * getUIsCertified() == 2 while DetailBean needs string equality.
     */
    private int uIsCertified;
    private int buIsCertified;

    public String getCid() {
        return cid;
    }

    public String getSaId() {
        return saId;
    }

    public String getUrn() {
        return urn;
    }

    public String getBuName() {
        return buName;
    }

    public String getSuName() {
        return suName;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getCommentaryText() {
        return commentaryText;
    }

    public int getUIsCertified() {
        return uIsCertified;
    }

    public int getBuIsCertified() {
        return buIsCertified;
    }
}
