/*
 * Authentication policy administration extended with trusted calls that update a console policy
 * and look one up by identity source GUID.
 */
package com.rsa.ucm.internal.admin;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;

public interface UCMAuthenticationPolicyAdministration extends AuthenticationPolicyAdministration {

	public void trustedUpdateConsolePolicy(RuntimeAuthenticationPolicy policy) throws InvalidArgumentException;
	
	public RuntimeAuthenticationPolicy trustedLookupConsolePolicy(GUID identitySourceGuid);
	
}
