/*
 * Stores an edited process definition. A caller sets processDefinition, and performExecute runs
 * the nested Executive. The Executive converts the DTO with AdminConverter and passes it to
 * updateProcessDefinitionData on the UCMConfiguration bean; nothing is written back into the
 * command.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ProcessDefinitionDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

public class UpdateProcessDefinitionCommand extends TargetableCommand {
    private static final long serialVersionUID = -8745999720230239065L;
    /**
     * Sole input of the command; reset returns it to null.
     */
    private ProcessDefinitionDTO processDefinition = null;

    protected void performExecute() throws CommandException, SystemException,
            InsufficientPrivilegeException {
        Executive.execute(this);
    }

    public void reset() {
        processDefinition = null;
    }

    public ProcessDefinitionDTO getProcessDefinition() {
        return processDefinition;
    }

    public void setProcessDefinition(ProcessDefinitionDTO dto) {
        processDefinition = dto;
    }

    private static final class Executive {
        protected Executive() {
        }

        public static void execute(UpdateProcessDefinitionCommand command)
                throws CommandException, SystemException,
                InsufficientPrivilegeException {
            try {
                UCMConfiguration config = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
                // The DTO is converted afresh on every execution, and the converted object is not
                // kept.
                config.updateProcessDefinitionData(AdminConverter.convert(command
                        .getProcessDefinition()));
            } catch (WorkflowException e) {
                // WorkflowException becomes SystemException and the common privilege exception
                // becomes the command-layer InsufficientPrivilegeException; no other exception is
                // caught here.
                throw new SystemException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
        }
    }
}
