// Stand-in for the host's com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher: the policies assigned to each
// security domain (policy type -> policy GUID), from the host data's "securityDomainPolicies".
package com.rsa.ims.admin;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.host.HostStore;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SecurityDomainPolicyAssociationDispatcher {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public SecurityDomainPoliciesDTO getPoliciesForSecurityDomain(GUID securityDomain) throws DataNotFoundException, GUID.UnknownGUIDTypeException {
        if (store.findSecurityDomain(securityDomain) == null) {
            throw new DataNotFoundException("Security domain not found: " + securityDomain, "SECURITY_DOMAIN_NOT_FOUND");
        }
        Map<String, GUID> policies = new LinkedHashMap<String, GUID>();
        JsonNode assigned = store.getData("securityDomainPolicies").path(securityDomain.getTypedGuid());
        for (Iterator<String> it = assigned.fieldNames(); it.hasNext();) {
            String type = it.next();
            policies.put(type, GUID.parse(assigned.path(type).asText()));
        }
        return new SecurityDomainPoliciesDTO(policies);
    }
}
