// Stand-in for the host's com.rsa.ims.admin.data.PolicyTypeGuidPairHelper: a domain's policies in the commands' form.
package com.rsa.ims.admin.data;

import com.rsa.admin.data.PolicyTypeGuidPair;
import com.rsa.common.GUID;
import java.util.Map;

public final class PolicyTypeGuidPairHelper {
    private PolicyTypeGuidPairHelper() {
    }

    public static PolicyTypeGuidPair[] convert(Map<String, GUID> policies) {
        PolicyTypeGuidPair[] pairs = new PolicyTypeGuidPair[policies.size()];
        int i = 0;
        for (Map.Entry<String, GUID> e : policies.entrySet()) {
            pairs[i] = new PolicyTypeGuidPair();
            pairs[i].setPolicyType(e.getKey());
            pairs[i++].setGuid(e.getValue().getTypedGuid());
        }
        return pairs;
    }
}
