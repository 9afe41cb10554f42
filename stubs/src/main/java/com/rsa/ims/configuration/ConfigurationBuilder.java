// Stand-in for the host's com.rsa.ims.configuration.ConfigurationBuilder: builds one configuration object.
package com.rsa.ims.configuration;

public interface ConfigurationBuilder {
    Object buildConfiguration(ConfigurationService cs) throws Exception;
}
