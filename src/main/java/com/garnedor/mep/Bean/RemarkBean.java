/*
 * Mutable remark record whose eight String fields start as null and are filled through setters.
 * Flags such as enabled and deleted are text, not booleans, so callers compare string values
 * themselves.
 */
package com.garnedor.mep.Bean;

public class RemarkBean {
    /**
     * Fields have package access, so code in the same package can also write them directly without
     * going through the setters.
     */
    String saId;//	人员信息ID
    String name;//	名称
    String enabled;//	有效
    String commentaryId;//		评论项ID
    String commentaryText;//		评论项内容
    String deleted;//	删除
    String icdInsertDate;//	创建日期
    /**
     * id is a separate value from saId and commentaryId and is set only through setId.
     */
    String id;

    public void setSaId(String saId) {
        this.saId = saId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setCommentaryId(String commentaryId) {
        this.commentaryId = commentaryId;
    }

    public void setCommentaryText(String commentaryText) {
        this.commentaryText = commentaryText;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setIcdInsertDate(String icdInsertDate) {
        this.icdInsertDate = icdInsertDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSaId() {
        return saId;
    }

    public String getName() {
        return name;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getCommentaryId() {
        return commentaryId;
    }

    public String getCommentaryText() {
        return commentaryText;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getIcdInsertDate() {
        return icdInsertDate;
    }

    public String getId() {
        return id;
    }
}
