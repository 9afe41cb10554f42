// Stand-in for the host's com.rsa.ims.authn.AuthenticationConfig: the server's authentication settings.
package com.rsa.ims.authn;

import java.io.Serializable;

public class AuthenticationConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String passwordHistoryHashAlgorithm = "SHA-256";

    public String getPasswordHistoryHashAlgorithm() {
        return passwordHistoryHashAlgorithm;
    }
}
