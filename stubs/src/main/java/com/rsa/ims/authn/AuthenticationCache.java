// Stand-in for the host's com.rsa.ims.authn.AuthenticationCache: runtime policies cached by GUID.
package com.rsa.ims.authn;

import com.rsa.common.GUID;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthenticationCache {
    private final Map<GUID, Object> runtimePolicies = new ConcurrentHashMap<GUID, Object>();

    public void invalidateRuntimePolicy(GUID policy) {
        runtimePolicies.remove(policy);
    }
}
