// Stand-in for the host's com.rsa.ims.authn.policy.InvalidRuntimePolicyException: a policy breaks a rule.
package com.rsa.ims.authn.policy;

import com.rsa.common.LocalizableException;

public class InvalidRuntimePolicyException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public InvalidRuntimePolicyException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }
}
