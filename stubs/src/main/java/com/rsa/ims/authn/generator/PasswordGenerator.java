// Stand-in for the host's password generator (com.rsa.ims.authn.generator.PasswordGenerator): random secrets that
// the composition rules accept.
package com.rsa.ims.authn.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import java.security.SecureRandom;

public class PasswordGenerator {
    private final SecureRandom random = new SecureRandom();

    public String[] generatePasswords(PasswordPolicyCompositionRequirement rules, int count) {
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            do {
                result[i] = rules.generate(random);
            } while (!rules.enforce(result[i], null).isPolicySatisfied());
        }
        return result;
    }
}
