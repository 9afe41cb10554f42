// Stand-in for the host's com.rsa.common.DataNotFoundException.
package com.rsa.common;

public class DataNotFoundException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public DataNotFoundException(String message, String messageKey) {
        super(message, messageKey);
    }

    public DataNotFoundException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }
}
