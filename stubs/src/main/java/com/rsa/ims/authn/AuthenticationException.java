// Stand-in for the host's com.rsa.ims.authn.AuthenticationException.
package com.rsa.ims.authn;

import com.rsa.common.LocalizableException;

public class AuthenticationException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message, String messageKey) {
        super(message, messageKey);
    }
}
