// Stand-in for the host's policy evaluator (com.rsa.ims.authn.PolicyEvaluator): the password policy of a security
// domain, the nearest one up the domain tree among the host data's "passwordPolicies".
package com.rsa.ims.authn;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.host.HostStore;

public class PolicyEvaluator {
    private HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public RuntimePasswordPolicy getRuntimePolicy(GUID securityDomain) throws DataNotFoundException {
        for (GUID d : store.domainAndAncestors(securityDomain)) {
            for (JsonNode n : store.getData("passwordPolicies")) {
                if (d.getTypedGuid().equals(n.path("securityDomain").asText())) {
                    return new RuntimePasswordPolicy(new PasswordPolicyCompositionRequirement(n));
                }
            }
        }
        throw new DataNotFoundException("No password policy for " + securityDomain, "POLICY_NOT_FOUND");
    }
}
