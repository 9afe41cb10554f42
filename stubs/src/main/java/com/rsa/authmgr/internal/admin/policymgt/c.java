// Stand-in for the host's obfuscated PIN policy evaluator (com.rsa.authmgr.internal.admin.policymgt.c, bean
// PinPolicyEvaluator): composition and dictionary rules, and for a change also the PIN history.
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.impl.policy.PasswordPolicyDictionaryRequirement;
import java.util.Date;

public class c {
    private TokenPolicyHistory tokenPolicyHistory;

    public void setTokenPolicyHistory(TokenPolicyHistory tokenPolicyHistory) {
        this.tokenPolicyHistory = tokenPolicyHistory;
    }

    public PolicyEvaluationResponse isSecretValid(RuntimeProtectedSecretPolicy policy, String pin, GUID owner) {
        PolicyEvaluationResponse r = policy.getCompositionRequirement().enforce(pin, null);
        if (r.isPolicySatisfied()) {
            PasswordPolicyDictionaryRequirement dictionary = new PasswordPolicyDictionaryRequirement();
            dictionary.setDictionaryGuid(policy.getDictionaryId());
            r = dictionary.enforce(pin, null);
        }
        if (r.isPolicySatisfied() && policy.a() && pin.startsWith("0")) {
            r = new PolicyEvaluationResponse("ADDED_PIN_LEADING_ZERO", null);
        }
        return r;
    }

    /** A PIN change: valid, and not one of the token's last PINs. */
    public PolicyEvaluationResponse a(RuntimeProtectedSecretPolicy policy, String pin, GUID owner, Date pinModified, boolean pinSet) {
        PolicyEvaluationResponse r = isSecretValid(policy, pin, owner);
        if (r.isPolicySatisfied() && policy.isHistoryEnabled() && tokenPolicyHistory.contains(owner, pin)) {
            r = new PolicyEvaluationResponse("AUTHN_PASSWORD_CANNOT_REUSE", new Object[] { policy.getRequiredHistorySize() });
        }
        return r;
    }
}
