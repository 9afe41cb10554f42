// Stand-in for the host's com.rsa.ims.authn.policy.RuntimePolicyBase: a policy in the form the server runs it.
package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationConfig;
import java.io.Serializable;

public abstract class RuntimePolicyBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID guid;
    private String name;
    private AuthenticationConfig authenticationConfig;

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AuthenticationConfig getAuthenticationConfig() {
        return authenticationConfig;
    }

    public void setAuthenticationConfig(AuthenticationConfig authenticationConfig) {
        this.authenticationConfig = authenticationConfig;
    }

    /** Checks the policy against its rules; needs the authentication configuration set first. */
    public abstract void validate() throws InvalidRuntimePolicyException;
}
