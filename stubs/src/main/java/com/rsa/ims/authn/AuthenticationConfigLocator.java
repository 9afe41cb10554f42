// Stand-in for the host's com.rsa.ims.authn.AuthenticationConfigLocator: the current authentication configuration.
package com.rsa.ims.authn;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.impl.ConfigBuilder;
import com.rsa.ims.configuration.ConfigurationService;

public class AuthenticationConfigLocator {
    private ConfigurationService configurationService;
    private ConfigBuilder configBuilder;

    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setConfigBuilder(ConfigBuilder configBuilder) {
        this.configBuilder = configBuilder;
    }

    public AuthenticationConfig getConfig() {
        try {
            return (AuthenticationConfig) configurationService.getConfiguration(configBuilder);
        } catch (InsufficientPrivilegeException | DataNotFoundException e) {
            throw new SystemException(e);
        }
    }
}
