// Stand-in for the host's com.rsa.ims.authn.AuthenticationObjectLocator: hands out the authentication settings.
package com.rsa.ims.authn;

public class AuthenticationObjectLocator {
    private final AuthenticationConfig config = new AuthenticationConfig();

    public AuthenticationConfig getConfig() {
        return config;
    }
}
