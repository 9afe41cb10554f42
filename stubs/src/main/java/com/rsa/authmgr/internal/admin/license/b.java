// Stand-in for the host's active-user licence check (com.rsa.authmgr.internal.admin.license.b, bean
// LicenseUserLimitEnforcer), which asks a licence server. There is no licence server here: every check is refused.
package com.rsa.authmgr.internal.admin.license;

import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class b {
    private static final TraceLog TRACE = TraceLog.getTraceLogger(b.class);

    public LicenseCheckResult a() {
        TRACE.log(Level.INFO, "Active user limit check refused");
        return new LicenseCheckResult(LicenseCheckResult.NOT_LICENSED);
    }
}
