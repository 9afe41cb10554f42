package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ProcessDefinitionDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.workflow.data.ProcessDefinition;

/**
 * Updates the system state for a process definition.
 */
public class UpdateProcessDefinitionCommand extends TargetableCommand {
    private static final long serialVersionUID = -8745999720230239065L;
    private ProcessDefinitionDTO processDefinition = null;

    /*
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException {
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Clears the input. This command stores no result of its own.
        this.processDefinition = null;
    }

    /**
     * @return the processDefinition
     */
    public ProcessDefinitionDTO getProcessDefinition() {
        return processDefinition;
    }

    /**
     * @param processDefinition
     *            the processDefinition to set
     */
    public void setProcessDefinition(ProcessDefinitionDTO processDefinition) {
        this.processDefinition = processDefinition;
    }

    /**
     * Contains the delegated Executive logic for this command.
     */
    private static final class Executive {

        /**
         * Default constructor.
         */
        protected Executive() {
            super();
        }

        /**
         * Executes the state change.
         * @param cmd - the command to execute.
         * @throws SystemException - on unexpected workflow errors.
         * @throws InsufficientPrivilegeException - if the caller lacks the required privilege.
         */
        public static void execute(
            UpdateProcessDefinitionCommand cmd)
            throws CommandException, SystemException, InsufficientPrivilegeException{
            try {
                final UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");

                // Conversion runs before the update, so a conversion failure stops execution
                // before any stored data is updated.
                final ProcessDefinition bizProcessDefinition = 
                    AdminConverter.convert(cmd.processDefinition);
                ucmConfig.updateProcessDefinitionData(bizProcessDefinition);
            } catch (WorkflowException e) {
                // Workflow failures are wrapped in SystemException and privilege failures are
                // mapped to the command-layer type. Other exceptions propagate as thrown.
                throw new SystemException(e);
            }  catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } 
        }
    }
}
