/*
 * Fetches the workflow process definitions held by the UCMConfiguration bean and returns them as
 * DTOs. performExecute hands the command to the nested Executive, which reads the definitions,
 * converts them with AdminConverter and stores the array on the command, where
 * getProcessDefinitions and copyResult pick it up. Workflow and privilege errors from the
 * configuration layer come back as SystemException and as the command-level
 * InsufficientPrivilegeException.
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
import com.rsa.ucm.internal.workflow.data.ProcessDefinition;

public final class GetProcessDefinitionsCommand extends TargetableCommand {

 private static final long serialVersionUID = -7441585243104919382L;
  /**
   * Result of execution; null until execute or the setter fills it, and set back to null by reset.
   */
  private ProcessDefinitionDTO[] processDefinitions;

  protected void performExecute() throws InsufficientPrivilegeException, CommandException, SystemException {
    Executive.execute(this);
  }

  private static final class Executive {

    protected Executive() {
    }

    public static void execute(GetProcessDefinitionsCommand cmd) throws CommandException, SystemException {
      try {
        // Get the configuration bean
        UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
        
        ProcessDefinition[] bizDTOs = ucmConfig.getWorkflowDefinitions();
        cmd.processDefinitions = AdminConverter.convert(bizDTOs);
      } catch (WorkflowException e) {
        // A WorkflowException from reading or converting the definitions is wrapped as
        // SystemException; with only these two catches, any unchecked exception passes out
        // unwrapped.
        throw new SystemException(e);
      } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
        throw new InsufficientPrivilegeException(ipe);
      }
    }
  }

  public void reset() {
    processDefinitions = null;
  }

  /**
   * @param processDefinitions the processDefinitions to set
   */
  public void setProcessDefinitions(ProcessDefinitionDTO[] processDefinitions) {
    this.processDefinitions = processDefinitions;
  }

  /**
   * @return the processDefinitions
   */
  public ProcessDefinitionDTO[] getProcessDefinitions() {
    return processDefinitions;
  }

  protected void copyResult(TargetableCommand tc) {
    GetProcessDefinitionsCommand result = (GetProcessDefinitionsCommand) tc;
    // Takes the array reference rather than a copy, so both command instances share one DTO array;
    // tc must be a GetProcessDefinitionsCommand or the cast throws ClassCastException.
    this.processDefinitions = result.getProcessDefinitions();
  }

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

}
