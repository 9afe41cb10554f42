/*
 * Updates one activity of a workflow process definition. The nested Executive converts the
 * ActivityDTO with AdminConverter and passes it, with the process definition ID, to
 * UCMConfiguration.updateWorkflowActivityData. WorkflowException is wrapped in SystemException,
 * and the common InsufficientPrivilegeException becomes the command-layer one.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ActivityDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.workflow.data.Activity;

public class UpdateWorkflowActivityCommand extends TargetableCommand {

	private static final long serialVersionUID = -8745999720230239065L;
	
	/**
	 * Names the process definition that holds the activity to update; required before execution.
	 */
	private String processDefinitionID = null;
	private ActivityDTO activity = null;


	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	@Override
	public void reset() {
		this.processDefinitionID = null;
		this.activity = null;
	}
	
	public String getProcessDefinitionID() {
		return processDefinitionID;
	}

	public void setProcessDefinitionID(String processDefinitionID) {
		this.processDefinitionID = processDefinitionID;
	}

	public ActivityDTO getActivity() {
		return activity;
	}

	public void setActivity(ActivityDTO activity) {
		this.activity = activity;
	}

	/**
	 * True only when both the process definition ID and the activity are set; reset makes it false
	 * again.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		return processDefinitionID != null
				&& this.activity != null;
	}

	private static final class Executive {
		
		protected Executive() { }
		
		/**
		 * Exceptions other than the two caught here, such as runtime failures from the bean lookup
		 * or conversion, are not caught and propagate unchanged.
		 */
		public static void execute(UpdateWorkflowActivityCommand command) throws CommandException, SystemException {
			try {
				UCMConfiguration config = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");
				
				Activity activity = AdminConverter.convert(command.activity);
				
				config.updateWorkflowActivityData(command.processDefinitionID, activity);
				
			}catch (WorkflowException we) {
				throw new SystemException(we);
			} catch (InsufficientPrivilegeException ipe) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
			}
		}
	}

}
