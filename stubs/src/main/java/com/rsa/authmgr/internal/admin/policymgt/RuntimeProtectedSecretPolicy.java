// Stand-in for the host's PIN policy in force (com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy).
package com.rsa.authmgr.internal.admin.policymgt;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.GUID;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.host.HostStore;

public class RuntimeProtectedSecretPolicy {
    private final PasswordPolicyCompositionRequirement compositionRequirement;
    private final GUID dictionaryId;
    private final boolean noLeadingZero;
    private final boolean systemGenerateRequired;
    private final int requiredHistorySize;

    /** From a PIN policy of the host data: the composition rules, dictionary, noLeadingZero, systemGenerate, historySize. */
    public RuntimeProtectedSecretPolicy(JsonNode n) throws GUID.UnknownGUIDTypeException {
        compositionRequirement = new PasswordPolicyCompositionRequirement(n);
        dictionaryId = HostStore.guid(n, "dictionary");
        noLeadingZero = n.path("noLeadingZero").asBoolean();
        systemGenerateRequired = n.path("systemGenerate").asBoolean();
        requiredHistorySize = n.path("historySize").asInt();
    }

    public PasswordPolicyCompositionRequirement getCompositionRequirement() {
        return compositionRequirement;
    }

    public GUID getDictionaryId() {
        return dictionaryId;
    }

    /** Whether a PIN may not start with 0. */
    public boolean a() {
        return noLeadingZero;
    }

    public boolean isSystemGenerateRequired() {
        return systemGenerateRequired;
    }

    public boolean isHistoryEnabled() {
        return requiredHistorySize > 0;
    }

    public int getRequiredHistorySize() {
        return requiredHistorySize;
    }
}
