// Stand-in for the host's com.rsa.ims.security.crypto.CryptoKey: a secret key for the JDK's ciphers.
package com.rsa.ims.security.crypto;

import javax.crypto.SecretKey;

public class CryptoKey {
    private final SecretKey key;

    public CryptoKey(SecretKey key) {
        this.key = key;
    }

    public SecretKey getSecretKey() {
        return key;
    }
}
