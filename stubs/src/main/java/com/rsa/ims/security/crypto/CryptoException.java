// Stand-in for the host's com.rsa.ims.security.crypto.CryptoException: a failed encryption or decryption.
package com.rsa.ims.security.crypto;

public class CryptoException extends Exception {
    private static final long serialVersionUID = 1L;

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
