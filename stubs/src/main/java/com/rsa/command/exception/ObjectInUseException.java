// Stand-in for the host's com.rsa.command.exception.ObjectInUseException: the command form of com.rsa.common.ObjectInUseException.
package com.rsa.command.exception;

import com.rsa.command.CommandException;

public class ObjectInUseException extends CommandException {
    private static final long serialVersionUID = 1L;

    public ObjectInUseException(Throwable cause) {
        super(cause);
    }
}
