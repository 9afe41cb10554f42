// Stand-in for the host's com.rsa.command.exception.ConcurrentUpdateException: the command form of com.rsa.common.ConcurrentUpdateException.
package com.rsa.command.exception;

import com.rsa.command.CommandException;

public class ConcurrentUpdateException extends CommandException {
    private static final long serialVersionUID = 1L;

    public ConcurrentUpdateException(Throwable cause) {
        super(cause);
    }
}
