// Stand-in for the host's password policy in force for a security domain (com.rsa.ims.authn.policy.RuntimePasswordPolicy).
package com.rsa.ims.authn.policy;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public class RuntimePasswordPolicy {
    private final PasswordPolicyCompositionRequirement compositionRequirement;

    public RuntimePasswordPolicy(PasswordPolicyCompositionRequirement compositionRequirement) {
        this.compositionRequirement = compositionRequirement;
    }

    public PasswordPolicyCompositionRequirement getCompositionRequirement() {
        return compositionRequirement;
    }
}
