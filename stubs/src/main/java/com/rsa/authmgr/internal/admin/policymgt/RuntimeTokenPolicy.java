// Stand-in for the host's token policy in force (com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy): the PIN
// policy, and the one for tokens whose PIN is added in the device.
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.common.GUID;

public class RuntimeTokenPolicy {
    private final GUID id;
    private final RuntimeProtectedSecretPolicy runtimePinPolicy;
    private final RuntimeProtectedSecretPolicy runtimePinPolicyForPinAddedTokens;

    public RuntimeTokenPolicy(GUID id, RuntimeProtectedSecretPolicy pinPolicy, RuntimeProtectedSecretPolicy pinAddedPolicy) {
        this.id = id;
        this.runtimePinPolicy = pinPolicy;
        this.runtimePinPolicyForPinAddedTokens = pinAddedPolicy;
    }

    public GUID getId() {
        return id;
    }

    public RuntimeProtectedSecretPolicy getRuntimePinPolicy() {
        return runtimePinPolicy;
    }

    public RuntimeProtectedSecretPolicy getRuntimePinPolicyForPinAddedTokens() {
        return runtimePinPolicyForPinAddedTokens;
    }
}
