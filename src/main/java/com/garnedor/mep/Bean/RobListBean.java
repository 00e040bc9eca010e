/*
 * Mutable list-row model holding String properties, a JSONArray, an expand flag and the Context
 * given at construction. A Context must be supplied to create an instance, since the only
 * constructor takes one. String fields stay null and zhankai stays 0 until their setters run, and
 * nothing is validated or converted. The JSONArray is kept by reference, so changes made to that
 * array elsewhere show through getJsonArray.
 */
package com.garnedor.mep.Bean;

import android.content.Context;

import org.json.JSONArray;

/**
   *描述: 抢单
 */

public class RobListBean {
    private JSONArray jsonArray;
    private String certificationTypeId;
    private String commentaryId;
    private String commentaryStatus;
    private String commentaryText;
    private String deleted;
    private String describe;
    /**
     * enabled and deleted are text flags; callers compare their string values.
     */
    private String enabled;
    private String icInsertDate;
    private String name;
    /**
     * releaseSaId and saId are distinct fields with separate setters.
     */
    private String releaseSaId;
    private String saId;
    private String urn;
    /**
     * Set once by the constructor; no setter or getter exposes it.
     */
    private Context context;
    /**
     * An int, so a fresh instance reads 0 until setZhankai is called; the meaning of other values
     * is left to callers.
     */
    private int zhankai;// 是否展开

    public void setZhankai(int zhankai) {
        this.zhankai = zhankai;
    }

    public int getZhankai() {
        return zhankai;
    }

    public RobListBean(Context context) {
        this.context = context;
    }

    public void setCertificationTypeId(String certificationTypeId) {
        this.certificationTypeId = certificationTypeId;
    }

    public void setCommentaryId(String commentaryId) {
        this.commentaryId = commentaryId;
    }

    public void setCommentaryStatus(String commentaryStatus) {
        this.commentaryStatus = commentaryStatus;
    }

    public void setCommentaryText(String commentaryText) {
        this.commentaryText = commentaryText;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setIcInsertDate(String icInsertDate) {
        this.icInsertDate = icInsertDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReleaseSaId(String releaseSaId) {
        this.releaseSaId = releaseSaId;
    }

    public void setSaId(String saId) {
        this.saId = saId;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public String getCertificationTypeId() {
        return certificationTypeId;
    }

    public String getCommentaryId() {
        return commentaryId;
    }

    public String getCommentaryStatus() {
        return commentaryStatus;
    }

    public String getCommentaryText() {
        return commentaryText;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getDescribe() {
        return describe;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getIcInsertDate() {
        return icInsertDate;
    }

    public String getName() {
        return name;
    }

    public String getReleaseSaId() {
        return releaseSaId;
    }

    public String getSaId() {
        return saId;
    }

    public String getUrn() {
        return urn;
    }

    /**
     * Stores the reference only; the array is not copied, and null is accepted.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }
}
