// Stand-in for the host's com.rsa.command.CommandTarget: where a command runs.
package com.rsa.command;

public interface CommandTarget {
    void executeCommand(TargetableCommand command) throws CommandException;
}
