// Stand-in for the host's token policy evaluator (com.rsa.authmgr.internal.admin.policymgt.TokenPolicyEvaluator):
// software tokens (type 4) whose PIN is added in the device follow the policy's PIN-added rules, others its PIN rules.
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.InvalidArgumentException;

public class TokenPolicyEvaluator implements d {

    public RuntimeProtectedSecretPolicy evaluate(RuntimeTokenPolicy policy, Token token) throws InvalidArgumentException {
        return a(policy, token);
    }

    public RuntimeProtectedSecretPolicy a(RuntimeTokenPolicy policy, Token token) throws InvalidArgumentException {
        check(policy);
        return token.getTokenType() == 4 && token.getPinType() == 0 ? policy.getRuntimePinPolicyForPinAddedTokens()
                : policy.getRuntimePinPolicy();
    }

    public RuntimeProtectedSecretPolicy a(RuntimeTokenPolicy policy, SMSAuthenticator authenticator) throws InvalidArgumentException {
        check(policy);
        return policy.getRuntimePinPolicy();
    }

    private static void check(RuntimeTokenPolicy policy) throws InvalidArgumentException {
        if (policy == null) {
            throw new InvalidArgumentException("No token policy applies", "TOKEN_POLICY_NOT_FOUND");
        }
    }
}
