// Stand-in for the host's com.rsa.common.DuplicateDataException.
package com.rsa.common;

public class DuplicateDataException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public DuplicateDataException(String message) {
        super(message);
    }

    public DuplicateDataException(String message, String messageKey) {
        super(message, messageKey);
    }

    public DuplicateDataException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }

    public DuplicateDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateDataException(Throwable cause) {
        super(cause);
    }
}
