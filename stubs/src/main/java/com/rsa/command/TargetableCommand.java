// Stand-in for the host's com.rsa.command.TargetableCommand: the base of every command.
// execute() runs performExecute() on the local target under the caller's subject.
package com.rsa.command;

import java.io.Serializable;

public abstract class TargetableCommand implements Serializable {
    private static final long serialVersionUID = 1L;

    public void execute() throws CommandException {
        execute(new LocalTarget());
    }

    /** Runs the command on the target, once it has what it needs (isReadyToCallExecute). */
    public void execute(CommandTarget target) throws CommandException {
        if (!isReadyToCallExecute()) {
            throw new com.rsa.command.exception.InvalidArgumentException("The command lacks its input: " + getClass().getName(), "COMMAND_NOT_READY");
        }
        target.executeCommand(this);
    }

    protected boolean isReadyToCallExecute() {
        return true;
    }

    protected abstract void performExecute() throws CommandException;

    protected void copyResult(TargetableCommand anotherCmd) {
    }

    public void reset() {
    }

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 0;
    }
}
