// Stand-in for the host's PIN generator (com.rsa.authmgr.internal.admin.policymgt.PinGenerator): a random PIN that
// the PIN policy accepts.
package com.rsa.authmgr.internal.admin.policymgt;

import java.security.SecureRandom;

public class PinGenerator {
    private final SecureRandom random = new SecureRandom();
    private final c evaluator = new c();

    public String generateSecret(RuntimeProtectedSecretPolicy policy) {
        String pin;
        do {
            pin = policy.getCompositionRequirement().generate(random);
        } while (!evaluator.isSecretValid(policy, pin, null).isPolicySatisfied());
        return pin;
    }
}
