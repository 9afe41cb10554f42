// Stand-in for the host's com.rsa.ims.authn.AuthenticationPolicyAdministration: the administration of authentication
// policies. The module calls none of its members through this type.
package com.rsa.ims.authn;

public interface AuthenticationPolicyAdministration {
}
