// Stand-in for the host's com.rsa.ims.authn.dal.ManagedPolicyDomainObject: an authentication policy as it is stored.
package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;
import java.io.Serializable;
import java.util.Date;

public class ManagedPolicyDomainObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID guid;
    private String name;
    private String policyExpression;
    private String lastUpdatedBy;
    private Date lastUpdatedOn;

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPolicyExpression() {
        return policyExpression;
    }

    public void setPolicyExpression(String policyExpression) {
        this.policyExpression = policyExpression;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }
}
