// Stand-in for the host's com.rsa.common.InvalidConfigurationException.
package com.rsa.common;

public class InvalidConfigurationException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }
}
