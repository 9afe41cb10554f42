// Stand-in for the host's com.rsa.ims.security.utils.PasswordHandler: salted password hashes,
// written "{ALGORITHM}salt$hash" (hex salt, Base64 hash).
package com.rsa.ims.security.utils;

import com.rsa.ims.security.keymanager.KeyManager;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

public class PasswordHandler {
    private static final String DEFAULT_ALGORITHM = "SHA-256";

    public String hashPassword(String password, String salt, String algorithm, KeyManager keyManager) {
        if (salt == null) {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            salt = HexFormat.of().formatHex(random);
        }
        String alg = algorithm == null ? DEFAULT_ALGORITHM : algorithm;
        try {
            MessageDigest md = MessageDigest.getInstance(alg);
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_8));
            return "{" + alg + "}" + salt + "$" + Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unknown hash algorithm " + alg, e);
        }
    }

    /** The algorithm and the salted hash of a hashed password; a password that is not hashed is refused. */
    public String[] getAlgorithmAndPassword(String hashed) {
        int end = hashed == null ? -1 : hashed.indexOf('}');
        if (!hashed.startsWith("{") || end < 0 || hashed.indexOf('$', end) < 0) {
            throw new IllegalArgumentException("The password is not hashed");
        }
        return new String[] { hashed.substring(1, end), hashed.substring(end + 1) };
    }

    public boolean hashAndCompare(String password, String hashed, KeyManager keyManager) {
        if (password == null || hashed == null) {
            return false;
        }
        String[] parts;
        try {
            parts = getAlgorithmAndPassword(hashed);
        } catch (IllegalArgumentException e) {
            return false;
        }
        String salt = parts[1].substring(0, parts[1].indexOf('$'));
        return hashPassword(password, salt, parts[0], keyManager).equals(hashed);
    }
}
