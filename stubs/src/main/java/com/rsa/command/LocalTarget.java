// Stand-in for the host's com.rsa.command.LocalTarget: runs a command in this server, as the current subject.
package com.rsa.command;

import java.io.Serializable;

public class LocalTarget implements CommandTarget, Serializable {
    private static final long serialVersionUID = 1L;

    public void executeCommand(TargetableCommand command) throws CommandException {
        command.performExecute();
    }
}
