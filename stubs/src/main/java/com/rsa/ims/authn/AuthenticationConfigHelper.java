// Stand-in for the host's com.rsa.ims.authn.AuthenticationConfigHelper: applies authentication configuration data.
package com.rsa.ims.authn;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;

public interface AuthenticationConfigHelper {
    void updateConfigData(AuthenticationConfigDataDTO configData) throws InsufficientPrivilegeException, InvalidConfigurationException;
}
