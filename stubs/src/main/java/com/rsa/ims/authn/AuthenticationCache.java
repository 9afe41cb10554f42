// Stand-in for the host's com.rsa.ims.authn.AuthenticationCache: the host's cache of runtime policies. The stand-in
// caches nothing (each policy is read from the host data when asked for), so there is nothing to invalidate.
package com.rsa.ims.authn;

import com.rsa.common.GUID;

public class AuthenticationCache {

    public void invalidateRuntimePolicy(GUID policy) {
    }
}
