// Stand-in for the host's com.rsa.command.exception.DataNotFoundException: the command form of com.rsa.common.DataNotFoundException.
package com.rsa.command.exception;

import com.rsa.command.CommandException;

public class DataNotFoundException extends CommandException {
    private static final long serialVersionUID = 1L;

    public DataNotFoundException(String message, String messageKey) {
        super(message, messageKey, null);
    }

    public DataNotFoundException(Throwable cause) {
        super(cause);
    }
}
