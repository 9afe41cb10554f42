// Stand-in for the host's com.rsa.ims.security.utils.KeyUtils: turns a key the key manager holds into a CryptoKey.
package com.rsa.ims.security.utils;

import com.rsa.ims.security.crypto.CryptoKey;
import javax.crypto.SecretKey;

public final class KeyUtils {
    private KeyUtils() {
    }

    public static CryptoKey cast2CryptoKey(Object key) {
        return key instanceof CryptoKey ? (CryptoKey) key : new CryptoKey((SecretKey) key);
    }
}
