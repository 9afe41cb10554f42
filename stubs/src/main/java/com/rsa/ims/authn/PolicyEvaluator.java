// Stand-in for the host's com.rsa.ims.authn.PolicyEvaluator: each security domain's password policy (host data
// "policies", assigned in "securityDomainPolicies"; a domain without one has its parent's): minimum length, letters
// and digits, and for an existing user the number of past passwords that may not come back.
package com.rsa.ims.authn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.host.HostStore;
import com.rsa.ims.security.utils.PasswordHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PolicyEvaluator implements PasswordValidator {
    protected HostStore store;
    private PasswordHandler passwordHandler;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void setPasswordHandler(PasswordHandler passwordHandler) {
        this.passwordHandler = passwordHandler;
    }

    public PolicyEvaluationResponse adminCheckPasswordPolicyNewUser(GUID securityDomain, GUID principal, String password, boolean admin) {
        return check(policy(securityDomain), password, null);
    }

    public PolicyEvaluationResponse adminCheckPasswordPolicyExistingUser(GUID securityDomain, GUID principal, String password,
            Date changePasswordDate, boolean emergencyAccess) {
        return check(policy(securityDomain), password, store.findPrincipal(principal));
    }

    /** The domain's policy in force, for the composition rules it sets. */
    public RuntimePasswordPolicy getRuntimePolicy(GUID securityDomain) {
        return new RuntimePasswordPolicy(new PasswordPolicyCompositionRequirement(policy(securityDomain)));
    }

    /** The password policy assigned to the domain (host data "securityDomainPolicies"), or to the nearest parent. */
    protected JsonNode policy(GUID domain) {
        for (SecurityDomain d = store.findSecurityDomain(domain); d != null; d = store.findSecurityDomain(d.getParent())) {
            String assigned = store.getData("securityDomainPolicies").path(d.getGuid().getTypedGuid()).path("PASSWORD").asText(null);
            for (JsonNode p : store.getData("policies")) {
                if (p.path("guid").asText().equals(assigned)) {
                    return p;
                }
            }
        }
        return MissingNode.getInstance();
    }

    private PolicyEvaluationResponse check(JsonNode policy, String password, Principal existing) {
        int letters = 0, digits = 0;
        for (char c : password.toCharArray()) {
            letters += Character.isLetter(c) ? 1 : 0;
            digits += Character.isDigit(c) ? 1 : 0;
        }
        if (password.length() < policy.path("minLength").asInt()) {
            return refuse("PASSWORD_POLICY_MIN_LENGTH", policy.path("minLength").asInt());
        }
        if (letters < policy.path("minAlpha").asInt()) {
            return refuse("PASSWORD_POLICY_MIN_ALPHA", policy.path("minAlpha").asInt());
        }
        if (digits < policy.path("minNumeric").asInt()) {
            return refuse("PASSWORD_POLICY_MIN_NUMERIC", policy.path("minNumeric").asInt());
        }
        if (existing != null) {
            List<String> recent = new ArrayList<String>(existing.getPasswordHistory());
            recent.add(existing.getPassword());
            int history = policy.path("history").asInt();
            for (String old : recent.subList(Math.max(0, recent.size() - history), recent.size())) {
                if (passwordHandler.hashAndCompare(password, old, null)) {
                    return refuse("PASSWORD_POLICY_IN_HISTORY", history);
                }
            }
        }
        return new PolicyEvaluationResponse(null, null);
    }

    private static PolicyEvaluationResponse refuse(String reasonKey, int value) {
        return new PolicyEvaluationResponse(reasonKey, new Object[] { Integer.valueOf(value) });
    }
}
