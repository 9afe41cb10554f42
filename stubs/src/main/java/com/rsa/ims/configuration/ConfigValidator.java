// Stand-in for the host's com.rsa.ims.configuration.ConfigValidator: checks the values of one section.
package com.rsa.ims.configuration;

import com.rsa.common.InvalidConfigurationException;
import java.util.Map;

public interface ConfigValidator {
    String getSectionName();

    void validate(Object instance, Map configuration) throws InvalidConfigurationException;
}
