// Stand-in for the host's obfuscated policy cache interface (com.rsa.authmgr.internal.admin.policymgt.util.a).
package com.rsa.authmgr.internal.admin.policymgt.util;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.common.GUID;

public interface a {
    RuntimeTokenPolicy locateTokenPolicyBySecurityDomain(GUID securityDomain);
}
