// Stand-in for the host's com.rsa.ims.admin.data.SecurityDomainPoliciesDTO: the policies of one security domain.
package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import java.io.Serializable;
import java.util.Map;

public class SecurityDomainPoliciesDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, GUID> policies;

    public SecurityDomainPoliciesDTO(Map<String, GUID> policies) {
        this.policies = policies;
    }

    /** Policy type -> policy GUID. */
    public Map<String, GUID> getPolicies() {
        return policies;
    }
}
