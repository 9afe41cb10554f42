// Stand-in for the host's composition rules of a password or PIN policy
// (com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement): length, allowed and required character kinds.
package com.rsa.ims.authn.impl.policy;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PasswordPolicyCompositionRequirement {
    private static final String ALPHA = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String NUMERIC = "0123456789";
    private static final String SPECIAL = "!#$%&*+-=?@_";
    private final int minLength;
    private final int maxLength;
    private final boolean alphaAllowed;
    private final boolean numericAllowed;
    private final boolean specialAllowed;
    private final int minAlpha;
    private final int minNumeric;
    private final int minSpecial;

    /** From a policy of the host data: minLength, maxLength, alpha/numeric/special (allowed), minAlpha, minNumeric, minSpecial. */
    public PasswordPolicyCompositionRequirement(JsonNode n) {
        minLength = n.path("minLength").asInt(1);
        maxLength = n.path("maxLength").asInt(64);
        alphaAllowed = n.path("alpha").asBoolean(true);
        numericAllowed = n.path("numeric").asBoolean(true);
        specialAllowed = n.path("special").asBoolean(true);
        minAlpha = n.path("minAlpha").asInt();
        minNumeric = n.path("minNumeric").asInt();
        minSpecial = n.path("minSpecial").asInt();
    }

    public PolicyEvaluationResponse enforce(String secret, GUID principal) {
        int alpha = 0, numeric = 0, special = 0;
        for (char ch : secret.toCharArray()) {
            if (Character.isLetter(ch)) {
                alpha++;
            } else if (Character.isDigit(ch)) {
                numeric++;
            } else {
                special++;
            }
        }
        if (secret.length() < minLength || secret.length() > maxLength) {
            return new PolicyEvaluationResponse("AUTHN_PASSWORD_INVALID_LENGTH", new Object[] { minLength, maxLength });
        }
        if (alpha > 0 && !alphaAllowed) {
            return new PolicyEvaluationResponse("AUTHN_PASSWORD_ALPHA_PROHIBITED", null);
        }
        if (numeric > 0 && !numericAllowed) {
            return new PolicyEvaluationResponse("AUTHN_PASSWORD_NUMERIC_PROHIBITED", null);
        }
        if (special > 0 && !specialAllowed) {
            return new PolicyEvaluationResponse("AUTHN_PASSWORD_SPECIAL_PROHIBITED", null);
        }
        if (alpha < minAlpha || numeric < minNumeric || special < minSpecial) {
            return new PolicyEvaluationResponse("AUTHN_PASSWORD_CHAR_REQS", new Object[] { minAlpha, minNumeric, minSpecial });
        }
        return new PolicyEvaluationResponse(null, null);
    }

    /** A random secret of the kinds the rules allow, with the required counts, of length max(minLength, min(maxLength, 8)). */
    public String generate(SecureRandom random) {
        String pool = (alphaAllowed ? ALPHA : "") + (numericAllowed ? NUMERIC : "") + (specialAllowed ? SPECIAL : "");
        List<Character> chars = new ArrayList<Character>();
        pick(ALPHA, minAlpha, chars, random);
        pick(NUMERIC, minNumeric, chars, random);
        pick(SPECIAL, minSpecial, chars, random);
        pick(pool, Math.max(minLength, Math.min(maxLength, 8)) - chars.size(), chars, random);
        Collections.shuffle(chars, random);
        StringBuilder s = new StringBuilder();
        for (char ch : chars) {
            s.append(ch);
        }
        return s.toString();
    }

    private static void pick(String from, int count, List<Character> into, SecureRandom random) {
        for (int i = 0; i < count; i++) {
            into.add(from.charAt(random.nextInt(from.length())));
        }
    }
}
