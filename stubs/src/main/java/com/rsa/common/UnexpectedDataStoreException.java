// Stand-in for the host's com.rsa.common.UnexpectedDataStoreException: unchecked, with a message key.
package com.rsa.common;

public class UnexpectedDataStoreException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String messageKey;

    public UnexpectedDataStoreException(String message) {
        super(message);
    }

    public UnexpectedDataStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnexpectedDataStoreException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        if (cause instanceof LocalizableException) {
            messageKey = ((LocalizableException) cause).getMessageKey();
        }
    }

    public String getMessageKey() {
        return messageKey;
    }
}
