// Stand-in for the host's com.rsa.ims.configuration.ConfigurationChangeEvent: configuration values of a category changed.
package com.rsa.ims.configuration;

import java.util.Set;
import org.springframework.context.ApplicationEvent;

public class ConfigurationChangeEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;

    public ConfigurationChangeEvent(Object source, String category, Set changedParameters) {
        super(source);
    }
}
