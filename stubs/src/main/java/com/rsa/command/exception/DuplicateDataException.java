// Stand-in for the host's com.rsa.command.exception.DuplicateDataException: the command form of com.rsa.common.DuplicateDataException.
package com.rsa.command.exception;

import com.rsa.command.CommandException;

public class DuplicateDataException extends CommandException {
    private static final long serialVersionUID = 1L;

    public DuplicateDataException(Throwable cause) {
        super(cause);
    }
}
