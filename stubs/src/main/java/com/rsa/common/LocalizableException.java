// Stand-in for the host's com.rsa.common.LocalizableException: an exception with a message key and arguments.
package com.rsa.common;

public class LocalizableException extends Exception {
    private static final long serialVersionUID = 1L;
    private String messageKey;
    private Object[] arguments;

    public LocalizableException() {
    }

    public LocalizableException(String message) {
        super(message);
    }

    public LocalizableException(String message, String messageKey) {
        this(message, messageKey, null);
    }

    public LocalizableException(String message, String messageKey, Object[] arguments) {
        super(message);
        this.messageKey = messageKey;
        this.arguments = arguments;
    }

    public LocalizableException(String message, Throwable cause) {
        super(message, cause);
        if (cause instanceof LocalizableException) {
            messageKey = ((LocalizableException) cause).getMessageKey();
        }
    }

    public LocalizableException(Throwable cause) {
        this(cause == null ? null : cause.getMessage(), cause);
        if (cause instanceof LocalizableException) {
            arguments = ((LocalizableException) cause).getArguments();
        }
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public Object[] getParameters() {
        return arguments;
    }
}
