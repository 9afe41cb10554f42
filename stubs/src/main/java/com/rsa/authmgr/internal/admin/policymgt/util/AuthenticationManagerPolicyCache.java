// Stand-in for the host's AM policy cache (com.rsa.authmgr.internal.admin.policymgt.util.AuthenticationManagerPolicyCache):
// the token policies of the host data ("tokenPolicies"); a domain has the nearest one up the domain tree.
package com.rsa.authmgr.internal.admin.policymgt.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.common.GUID;
import com.rsa.ims.host.HostStore;
import java.util.HashMap;
import java.util.Map;

public class AuthenticationManagerPolicyCache implements a {
    private HostStore store;
    private final Map<GUID, RuntimeTokenPolicy> byDomain = new HashMap<GUID, RuntimeTokenPolicy>();

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void init() throws Exception {
        for (JsonNode n : store.getData("tokenPolicies")) {
            byDomain.put(HostStore.guid(n, "securityDomain"), new RuntimeTokenPolicy(HostStore.guid(n, "guid"),
                    new RuntimeProtectedSecretPolicy(n.path("pin")), new RuntimeProtectedSecretPolicy(n.path("pinAddedPin"))));
        }
    }

    public RuntimeTokenPolicy locateTokenPolicyBySecurityDomain(GUID securityDomain) {
        for (GUID d : store.domainAndAncestors(securityDomain)) {
            if (byDomain.containsKey(d)) {
                return byDomain.get(d);
            }
        }
        return null;
    }
}
