// Stand-in for the host's com.rsa.ims.authn.policy.PolicyConverter: stored policies to runtime policies and back.
package com.rsa.ims.authn.policy;

import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;

public class PolicyConverter {
    public RuntimePolicyBase toRuntimePolicy(ManagedPolicyDomainObject stored) {
        RuntimeAuthenticationPolicy policy = new RuntimeAuthenticationPolicy();
        policy.setGuid(stored.getGuid());
        policy.setName(stored.getName());
        policy.setPolicyExpression(stored.getPolicyExpression());
        return policy;
    }

    public ManagedPolicyDomainObject toDomainObject(RuntimePolicyBase policy) {
        ManagedPolicyDomainObject stored = new ManagedPolicyDomainObject();
        stored.setGuid(policy.getGuid());
        stored.setName(policy.getName());
        stored.setPolicyExpression(((RuntimeAuthenticationPolicy) policy).getPolicyExpression());
        return stored;
    }
}
