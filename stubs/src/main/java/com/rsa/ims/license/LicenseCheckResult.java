// Stand-in for the host's com.rsa.ims.license.LicenseCheckResult: 0 licensed, 1 not licensed.
package com.rsa.ims.license;

public class LicenseCheckResult {
    public static final int NOT_LICENSED = 1;
    private final int result;

    public LicenseCheckResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
