// Stand-in for the host's com.rsa.common.DuplicateDataException.
package com.rsa.common;

public class DuplicateDataException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public DuplicateDataException(String message, String messageKey) {
        super(message, messageKey);
    }
}
