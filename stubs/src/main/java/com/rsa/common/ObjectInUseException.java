// Stand-in for the host's com.rsa.common.ObjectInUseException.
package com.rsa.common;

public class ObjectInUseException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public ObjectInUseException(String message) {
        super(message);
    }

    public ObjectInUseException(String message, String messageKey) {
        super(message, messageKey);
    }

    public ObjectInUseException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }

    public ObjectInUseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ObjectInUseException(Throwable cause) {
        super(cause);
    }
}
