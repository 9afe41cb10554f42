// Stand-in for the host's com.rsa.license.LicenseException: unchecked, with a message key.
package com.rsa.license;

public class LicenseException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final String messageKey;

    public LicenseException(String message, String messageKey, Object[] arguments) {
        super(message);
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
