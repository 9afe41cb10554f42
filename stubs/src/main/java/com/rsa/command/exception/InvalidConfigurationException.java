// Stand-in for the host's com.rsa.command.exception.InvalidConfigurationException: the command form of com.rsa.common.InvalidConfigurationException.
package com.rsa.command.exception;

import com.rsa.command.CommandException;

public class InvalidConfigurationException extends CommandException {
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
