// Stand-in for the host's com.rsa.ims.authn.dal.ManagedPolicyAccess: the stored authentication policies, in memory,
// loaded from the host data's "policies".
package com.rsa.ims.authn.dal;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.host.HostStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ManagedPolicyAccess {
    private final Map<GUID, ManagedPolicyDomainObject> policies = new ConcurrentHashMap<GUID, ManagedPolicyDomainObject>();

    public void setHostStore(HostStore store) throws GUID.UnknownGUIDTypeException {
        for (JsonNode n : store.getData("policies")) {
            ManagedPolicyDomainObject p = new ManagedPolicyDomainObject();
            p.setGuid(HostStore.guid(n, "guid"));
            p.setName(n.path("name").asText());
            p.setPolicyExpression(n.path("expression").asText());
            policies.put(p.getGuid(), p);
        }
    }

    public ManagedPolicyDomainObject lookup(GUID guid) throws DataNotFoundException {
        ManagedPolicyDomainObject p = policies.get(guid);
        if (p == null) {
            throw new DataNotFoundException("Policy not found: " + guid, "AUTHN_POLICY_NOT_FOUND");
        }
        return p;
    }

    public void update(ManagedPolicyDomainObject policy) throws DataNotFoundException {
        lookup(policy.getGuid());
        policies.put(policy.getGuid(), policy);
    }
}
