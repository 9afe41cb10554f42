// Stand-in for the host's com.rsa.ims.authn.AuthenticationConfig: the server's authentication settings.
package com.rsa.ims.authn;

import java.io.Serializable;

public class AuthenticationConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String passwordHistoryHashAlgorithm = "SHA-256";
    private boolean principalAutoRegEnabled;
    private boolean multiplePrincipalsAllowedAcrossIdentitySource;
    private String sdConfDotRecPath;

    public String getPasswordHistoryHashAlgorithm() {
        return passwordHistoryHashAlgorithm;
    }

    public boolean isPrincipalAutoRegEnabled() {
        return principalAutoRegEnabled;
    }

    public void setPrincipalAutoRegEnabled(boolean principalAutoRegEnabled) {
        this.principalAutoRegEnabled = principalAutoRegEnabled;
    }

    public boolean isMultiplePrincipalsAllowedAcrossIdentitySource() {
        return multiplePrincipalsAllowedAcrossIdentitySource;
    }

    public void setMultiplePrincipalsAllowedAcrossIdentitySource(boolean allowed) {
        this.multiplePrincipalsAllowedAcrossIdentitySource = allowed;
    }

    public String getSdConfDotRecPath() {
        return sdConfDotRecPath;
    }

    public void setSdConfDotRecPath(String sdConfDotRecPath) {
        this.sdConfDotRecPath = sdConfDotRecPath;
    }
}
