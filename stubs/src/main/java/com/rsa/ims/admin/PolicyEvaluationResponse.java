// Stand-in for the host's com.rsa.ims.admin.PolicyEvaluationResponse: whether a password satisfies the policy, and why not.
package com.rsa.ims.admin;

public class PolicyEvaluationResponse {
    private final String reasonKey;
    private final Object[] messageParameters;

    public PolicyEvaluationResponse(String reasonKey, Object[] messageParameters) {
        this.reasonKey = reasonKey;
        this.messageParameters = messageParameters;
    }

    public boolean isPolicySatisfied() {
        return reasonKey == null;
    }

    public String getReasonKey() {
        return reasonKey;
    }

    public Object[] getMessageParameters() {
        return messageParameters;
    }
}
