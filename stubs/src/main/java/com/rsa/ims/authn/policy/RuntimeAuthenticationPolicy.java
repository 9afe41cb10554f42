// Stand-in for the host's com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy: an authentication policy, whose
// expression names the authentication methods it asks for; its position among a domain's policies.
package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;

public class RuntimeAuthenticationPolicy extends RuntimePolicyBase {
    private static final long serialVersionUID = 1L;
    private String policyExpression;
    private int position;
    private GUID policyGuidForPosition;

    public String getPolicyExpression() {
        return policyExpression;
    }

    public void setPolicyExpression(String policyExpression) {
        this.policyExpression = policyExpression;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPolicyGuidForPosition(GUID policyGuidForPosition) {
        this.policyGuidForPosition = policyGuidForPosition;
    }

    public void validate() throws InvalidRuntimePolicyException {
        if (getAuthenticationConfig() == null) {
            throw new IllegalStateException("Authentication configuration not set");
        }
        if (policyExpression == null || policyExpression.trim().isEmpty()) {
            throw new InvalidRuntimePolicyException("The policy expression is empty", "AUTHN_POLICY_EXPRESSION_REQUIRED", new Object[] { getName() });
        }
    }
}
