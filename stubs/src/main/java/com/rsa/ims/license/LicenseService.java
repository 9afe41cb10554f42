// Stand-in for the host's licence service, which asks a licence server. There is no licence server here:
// every check is refused (not licensed). No setting, argument or key changes that.
package com.rsa.ims.license;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class LicenseService {
    private static final TraceLog TRACE = TraceLog.getTraceLogger(LicenseService.class);

    public LicenseCheckResult checkLicense(GUID serverId, String productName, GUID principal, String feature)
            throws InvalidArgumentException, DataNotFoundException {
        TRACE.log(Level.INFO, "Licence check refused: " + productName + " " + feature);
        return new LicenseCheckResult(LicenseCheckResult.NOT_LICENSED);
    }
}
