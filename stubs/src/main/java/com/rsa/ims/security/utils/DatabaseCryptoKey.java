// Stand-in for the host's com.rsa.ims.security.utils.DatabaseCryptoKey: encrypts values kept in the database
// (AES/GCM with a fresh IV each time), the result written as Base64 text so that it can stand in a text column.
package com.rsa.ims.security.utils;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoKey;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class DatabaseCryptoKey {
    private static final int IV_LENGTH = 12;
    private final CryptoKey encryptionKey;

    /** The second key (the host's integrity key) is covered by GCM's tag here. */
    public DatabaseCryptoKey(CryptoKey encryptionKey, CryptoKey integrityKey) {
        this.encryptionKey = encryptionKey;
    }

    public byte[] encrypt(byte[] plain) throws CryptoException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey.getSecretKey(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            return Base64.getEncoder().encode(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        } catch (Exception e) {
            throw new CryptoException("Encryption failed: " + e, "CRYPTO_FAILURE");
        }
    }

    public byte[] decrypt(byte[] encoded) throws CryptoException {
        try {
            byte[] all = Base64.getDecoder().decode(encoded);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, encryptionKey.getSecretKey(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
            return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        } catch (Exception e) {
            throw new CryptoException("Decryption failed: " + e, "CRYPTO_FAILURE");
        }
    }
}
