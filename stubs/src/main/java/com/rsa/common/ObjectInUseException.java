// Stand-in for the host's com.rsa.common.ObjectInUseException.
package com.rsa.common;

public class ObjectInUseException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public ObjectInUseException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }
}
