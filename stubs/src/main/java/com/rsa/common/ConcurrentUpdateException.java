// Stand-in for the host's com.rsa.common.ConcurrentUpdateException.
package com.rsa.common;

public class ConcurrentUpdateException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public ConcurrentUpdateException(String message, String messageKey) {
        super(message, messageKey);
    }
}
