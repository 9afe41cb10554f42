// Stand-in for the host's com.rsa.command.exception.InvalidArgumentException: the command form of com.rsa.common.InvalidArgumentException.
package com.rsa.command.exception;

import com.rsa.command.CommandException;

public class InvalidArgumentException extends CommandException {
    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String message, String messageKey) {
        super(message, messageKey, null);
    }

    public InvalidArgumentException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }

    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }
}
