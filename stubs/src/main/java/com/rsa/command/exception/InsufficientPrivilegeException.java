// Stand-in for the host's com.rsa.command.exception.InsufficientPrivilegeException: the command form of com.rsa.common.InsufficientPrivilegeException.
package com.rsa.command.exception;

import com.rsa.command.CommandException;

public class InsufficientPrivilegeException extends CommandException {
    private static final long serialVersionUID = 1L;

    public InsufficientPrivilegeException(Throwable cause) {
        super(cause);
    }
}
