// Stand-in for the host's com.rsa.ims.security.crypto.CryptoException: a cryptographic operation failed.
package com.rsa.ims.security.crypto;

import com.rsa.common.LocalizableException;

public class CryptoException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public CryptoException(String message, String messageKey) {
        super(message, messageKey);
    }
}
