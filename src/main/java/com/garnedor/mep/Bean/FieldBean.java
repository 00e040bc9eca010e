/*
 * Mutable record of an Id, domainName and status, each a String that is null until set.
 */
package com.garnedor.mep.Bean;

public class FieldBean {
    private String Id;
    private String domainName;
    private String status;

    public void setId(String id) {
        // No this. prefix is needed because the field Id and the parameter id differ in case.
        Id = id;
    }

    public String getId() {
        return Id;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
