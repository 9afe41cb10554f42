// Stand-in for the host's com.rsa.common.InsufficientPrivilegeException.
package com.rsa.common;

public class InsufficientPrivilegeException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public InsufficientPrivilegeException(String message) {
        super(message);
    }

    public InsufficientPrivilegeException(String message, String messageKey) {
        super(message, messageKey);
    }

    public InsufficientPrivilegeException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }
}
