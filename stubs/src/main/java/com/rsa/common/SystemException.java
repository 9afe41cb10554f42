// Stand-in for the host's com.rsa.common.SystemException: unchecked, with a message key.
package com.rsa.common;

public class SystemException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String messageKey;

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        if (cause instanceof LocalizableException) {
            messageKey = ((LocalizableException) cause).getMessageKey();
        }
    }

    public String getMessageKey() {
        return messageKey;
    }
}
