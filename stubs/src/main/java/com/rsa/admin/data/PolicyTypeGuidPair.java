// Stand-in for the host's com.rsa.admin.data.PolicyTypeGuidPair: a policy of a security domain (its type and GUID).
package com.rsa.admin.data;

import java.io.Serializable;

public class PolicyTypeGuidPair implements Serializable {
    private static final long serialVersionUID = 1L;
    private String policyType;
    private String guid;

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
