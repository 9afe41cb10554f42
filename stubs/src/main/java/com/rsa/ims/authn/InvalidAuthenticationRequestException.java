// Stand-in for the host's com.rsa.ims.authn.InvalidAuthenticationRequestException: a malformed authentication request.
package com.rsa.ims.authn;

public class InvalidAuthenticationRequestException extends AuthenticationException {
    private static final long serialVersionUID = 1L;

    public InvalidAuthenticationRequestException(String message, String messageKey) {
        super(message, messageKey);
    }
}
