// Stand-in for the host's com.rsa.ims.security.keymanager.KeyManager: the server's secret keys.
// A key is read from the "keys" section of the host data file (alias -> Base64 AES key); the master key
// KeyManager.KMCK, when the file has none, is generated at first use and kept for the server's life.
package com.rsa.ims.security.keymanager;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.host.HostStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyManager {
    public static final String MASTER_KEY = "KeyManager.KMCK";
    private final Map<String, SecretKey> keys = new HashMap<String, SecretKey>();

    public synchronized Object fetch(String keyPassword, String alias)
            throws KeyNotFoundException, KeyPasswordCheckException, InsufficientPrivilegeException {
        SecretKey key = keys.get(alias);
        if (key == null) {
            JsonNode stored = HostStore.getInstance() == null ? null : HostStore.getInstance().getData("keys").get(alias);
            if (stored != null) {
                key = new SecretKeySpec(Base64.getDecoder().decode(stored.asText()), "AES");
            } else if (MASTER_KEY.equals(alias)) {
                try {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    key = generator.generateKey();
                } catch (Exception e) {
                    throw new KeyNotFoundException("Cannot create key " + alias + ": " + e.getMessage());
                }
            } else {
                throw new KeyNotFoundException("No key " + alias);
            }
            keys.put(alias, key);
        }
        return key;
    }
}
