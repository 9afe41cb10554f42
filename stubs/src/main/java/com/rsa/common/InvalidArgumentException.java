// Stand-in for the host's com.rsa.common.InvalidArgumentException.
package com.rsa.common;

public class InvalidArgumentException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String message, String messageKey) {
        super(message, messageKey);
    }

    public InvalidArgumentException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }

    public InvalidArgumentException(String message, String messageKey, Object argument) {
        super(message, messageKey, new Object[] { argument });
    }

    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }
}
