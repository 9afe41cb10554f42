/*
 * Authentication configuration helper that adds a lookup of configuration data by identity source
 * GUID string. BEAN_NAME is the name its implementation is fetched under.
 */
package com.rsa.ucm.internal.admin;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;

public interface UCMAuthenticationConfigHelper extends
		AuthenticationConfigHelper {

	public static final String BEAN_NAME = "UCMAuthenticationConfigHelper";

	public AuthenticationConfigDataDTO lookupConfigData(String identitySourceGuid) throws InsufficientPrivilegeException;
}
