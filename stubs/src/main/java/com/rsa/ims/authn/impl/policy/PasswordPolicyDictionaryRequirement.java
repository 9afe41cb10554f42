// Stand-in for the host's dictionary rule (com.rsa.ims.authn.impl.policy.PasswordPolicyDictionaryRequirement): the
// secret must not be a word of the dictionary (host data "dictionaries", by GUID).
package com.rsa.ims.authn.impl.policy;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.host.HostStore;

public class PasswordPolicyDictionaryRequirement {
    private GUID dictionaryGuid;

    public void setDictionaryGuid(GUID dictionaryGuid) {
        this.dictionaryGuid = dictionaryGuid;
    }

    public PolicyEvaluationResponse enforce(String secret, GUID principal) {
        if (dictionaryGuid != null) {
            for (JsonNode word : HostStore.getInstance().getData("dictionaries").path(dictionaryGuid.getTypedGuid())) {
                if (word.asText().equalsIgnoreCase(secret)) {
                    return new PolicyEvaluationResponse("AUTHN_PASSWORD_DISALLOWED", null);
                }
            }
        }
        return new PolicyEvaluationResponse(null, null);
    }
}
