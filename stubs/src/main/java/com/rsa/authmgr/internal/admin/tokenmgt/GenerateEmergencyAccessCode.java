// Stand-in for the host's emergency access code generator (com.rsa.authmgr.internal.admin.tokenmgt.GenerateEmergencyAccessCode):
// random 8-digit codes from a SecureRandom, for a token that exists.
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.security.crypto.CryptoException;
import java.security.SecureRandom;

public class GenerateEmergencyAccessCode {
    private final SecureRandom random = new SecureRandom();
    private TokenAdministration tokenAdministration;

    public void setTokenAdministration(TokenAdministration tokenAdministration) {
        this.tokenAdministration = tokenAdministration;
    }

    public String[] generateOtts(GUID token, int size) throws DataNotFoundException, InvalidArgumentException, CryptoException {
        if (size < 1) {
            throw new InvalidArgumentException("At least one code", "INVALID_EMERGENCY_CODE_COUNT");
        }
        String[] codes = new String[size];
        for (int i = 0; i < size; i++) {
            codes[i] = generateEaCode(token);
        }
        return codes;
    }

    public String generateEaCode(GUID token) throws DataNotFoundException, InvalidArgumentException, CryptoException {
        tokenAdministration.lookup(token);
        return String.format("%08d", random.nextInt(100000000));
    }
}
