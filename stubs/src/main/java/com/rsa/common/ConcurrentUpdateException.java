// Stand-in for the host's com.rsa.common.ConcurrentUpdateException.
package com.rsa.common;

public class ConcurrentUpdateException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public ConcurrentUpdateException(String message) {
        super(message);
    }

    public ConcurrentUpdateException(String message, String messageKey) {
        super(message, messageKey);
    }

    public ConcurrentUpdateException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }

    public ConcurrentUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConcurrentUpdateException(Throwable cause) {
        super(cause);
    }
}
