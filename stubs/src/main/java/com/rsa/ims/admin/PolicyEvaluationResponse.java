// Stand-in for the host's com.rsa.ims.admin.PolicyEvaluationResponse: whether a secret satisfies a policy, and why not.
package com.rsa.ims.admin;

public class PolicyEvaluationResponse {
    private final boolean policySatisfied;
    private final String reasonKey;
    private final Object[] messageParameters;

    public PolicyEvaluationResponse(boolean policySatisfied, String reasonKey, Object[] messageParameters) {
        this.policySatisfied = policySatisfied;
        this.reasonKey = reasonKey;
        this.messageParameters = messageParameters;
    }

    public static PolicyEvaluationResponse satisfied() {
        return new PolicyEvaluationResponse(true, null, null);
    }

    public boolean isPolicySatisfied() {
        return policySatisfied;
    }

    public String getReasonKey() {
        return reasonKey;
    }

    public Object[] getMessageParameters() {
        return messageParameters;
    }
}
