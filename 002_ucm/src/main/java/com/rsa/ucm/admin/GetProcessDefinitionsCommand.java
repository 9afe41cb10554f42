/*
 * A command that fetches every workflow process definition from the UCMConfiguration bean and
 * stores it, converted to DTOs, in the processDefinitions field. performExecute delegates to the
 * nested Executive, which does the lookup. copyResult carries the result array over to another
 * instance of this command.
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

/**
 * A command to get workflow process definitions.
 *
 */
public final class GetProcessDefinitionsCommand extends TargetableCommand {

	/**
	 * Serial Version ID.
	 */
	private static final long serialVersionUID = -7441585243104919382L;
	
	/**
	 * The process definitions. 
	 */
	private ProcessDefinitionDTO[] processDefinitions;


	/**
	 * Constructs an instance of <code>GetProcessDefinitionsCommand</code>.
	 */
	public GetProcessDefinitionsCommand() {
		super();
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void performExecute() throws InsufficientPrivilegeException, 
		CommandException, SystemException {
			GetProcessDefinitionsCommand.Executive.execute(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		// Clears only the fetched result, since the command takes no input fields.
		this.processDefinitions = null;
	}
	
	/**
	 * Sets the process definitions.
	 * 
	 * @param processDefinitions
	 *            The process definitions.
	 */
	public void setProcessDefinitions(
			final ProcessDefinitionDTO[] processDefinitions) {
		this.processDefinitions = processDefinitions;
	}

	/**
	 * Returns the process definitions.
	 * 
	 * @return The process definitions.
	 */
	public ProcessDefinitionDTO[] getProcessDefinitions() {
		return this.processDefinitions;
	}

	/**
	 * {@inheritDoc}
	 */
 	@Override
	protected void copyResult(final TargetableCommand from) {
		final GetProcessDefinitionsCommand cmd = 
			(GetProcessDefinitionsCommand) from;
		// Copies the result array reference from the executed instance; from must be an instance
		// of this command or the cast fails.
		this.processDefinitions = cmd.getProcessDefinitions();
	}

	protected byte getTxOption() {
		return 0;
	}
	
	protected byte getCmdCategory(){
		return 66;
	}

	 
   	private static final class Executive {
	   
	    protected Executive() {
	    	
	    }
	    
		public static void execute(final GetProcessDefinitionsCommand command) throws CommandException, SystemException {
			
			try {
				UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
				// AdminConverter returns null for a null array and converts each definition
				// together with its activities and their agents; null elements stay null.
				command.processDefinitions = AdminConverter.convert(ucmConfiguration.getWorkflowDefinitions());
				
			} catch (WorkflowException werr) {
				// Workflow failures surface as SystemException and privilege failures as the
				// command-layer InsufficientPrivilegeException; runtime exceptions are not caught
				// here.
				throw new SystemException(werr);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			}
	  }
	
 }
 	


}
