/*
 * Message list entry whose time, title and content are fixed by the constructor. Date and the
 * correlation, read and paging fields are set later through setters and stay null until then. All
 * values are Strings with no checks.
 */
package com.garnedor.mep.Bean;

public class messageRecyclerItem {
    private String time;
    private String title;
    private String date;
    private String content;

    private String correlationTypeId;
    private String correlationId;
    /**
     * readFlag is text, not a boolean, so callers compare its string value.
     */
    private String readFlag;
    private String id;
    /**
     * pageIndex is a String, so paging arithmetic needs parsing by the caller.
     */
    private String pageIndex;

    /**
     * Argument order is time, title, content; date is not a parameter and must be set with
     * setDate.
     */
    public messageRecyclerItem(String time, String title, String content) {
        this.time = time;
        this.title = title;
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setCorrelationTypeId(String correlationTypeId) {
        this.correlationTypeId = correlationTypeId;
    }

    public String getCorrelationTypeId() {
        return correlationTypeId;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
