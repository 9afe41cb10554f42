// Stand-in for the host's obfuscated token policy evaluator interface (com.rsa.authmgr.internal.admin.policymgt.d):
// the PIN policy that applies to a token or an on-demand authenticator.
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.InvalidArgumentException;

public interface d {
    RuntimeProtectedSecretPolicy a(RuntimeTokenPolicy policy, Token token) throws InvalidArgumentException;

    RuntimeProtectedSecretPolicy a(RuntimeTokenPolicy policy, SMSAuthenticator authenticator) throws InvalidArgumentException;
}
