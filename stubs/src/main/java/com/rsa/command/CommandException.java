// Stand-in for the host's com.rsa.command.CommandException: what a command hands back to its caller.
package com.rsa.command;

import com.rsa.common.LocalizableException;

public class CommandException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public CommandException(String message, String messageKey, Object[] arguments) {
        super(message, messageKey, arguments);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }

    public Object[] getParameters() {
        return getArguments();
    }
}
