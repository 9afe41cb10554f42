// Stand-in for the host's com.rsa.ims.authn.impl.ConfigBuilder: builds the authentication configuration from the
// configuration service's "ims.authn." section.
package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import java.util.Map;

public class ConfigBuilder implements ConfigurationBuilder {
    public static final String SECTION = "ims.authn.";

    public Object buildConfiguration(ConfigurationService cs) throws Exception {
        Map values = (Map) cs.getConfiguration(null, SECTION);
        AuthenticationConfig config = new AuthenticationConfig();
        config.setPrincipalAutoRegEnabled(Boolean.parseBoolean((String) values.get(SECTION + "principal.autoreg")));
        config.setMultiplePrincipalsAllowedAcrossIdentitySource(Boolean.parseBoolean((String) values.get(SECTION + "principal.duplicates")));
        config.setSdConfDotRecPath((String) values.get(SECTION + "sdconf.path"));
        return config;
    }
}
