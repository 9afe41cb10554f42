/*
 * Updates a single activity of a workflow process definition. The caller sets a process definition
 * ID and an activity DTO. isReadyToCallExecute holds back execution until both are non-null.
 * performExecute delegates to a nested Executive, which looks up the UCMConfiguration bean,
 * converts the DTO to the internal Activity type, and calls the update. Workflow and privilege
 * failures are converted into the exception types this command declares.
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

public class UpdateWorkflowActivityCommand extends TargetableCommand
{
	private static final long serialVersionUID = -8745999720230239065L;
	
	private String processDefinitionID = null;
	private ActivityDTO activity = null;

	protected void performExecute() throws CommandException, SystemException
	{
		UpdateWorkflowActivityCommand.Executive.execute(this);
		return;
	}

	private static final class Executive
	{
		protected Executive()
		{
		}

		public static void execute(final UpdateWorkflowActivityCommand cmd) 
		throws CommandException, SystemException
		{
			try
			{
				final UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
				// Conversion runs inside the try, so a WorkflowException or privilege failure
				// raised here is mapped the same way as one raised by the update.
				final Activity bizActivity = AdminConverter.convert(cmd.activity);
				ucmConfig.updateWorkflowActivityData(cmd.processDefinitionID, bizActivity);
			} 
			catch (WorkflowException e) 
			{
				// A workflow failure is reported as a SystemException, not as a command-specific
				// error.
				throw new SystemException(e);
			} 
			catch (InsufficientPrivilegeException e) 
			{
				// The common-layer privilege exception is rethrown as its command-layer
				// counterpart.
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			}
			
			return;
		}
	}
	
	public void reset()
	{
		processDefinitionID = null;
		activity = null;
		return;
	}
	
	public String getProcessDefinitionID() 
	{
		return processDefinitionID;
	}

	public void setProcessDefinitionID(String processDefinitionID) 
	{
		this.processDefinitionID = processDefinitionID;
		return;
	}
	
	public ActivityDTO getActivity() 
	{
		return activity;
	}

	public void setActivity(ActivityDTO activity) 
	{
		this.activity = activity;
		return;
	}

	protected boolean isReadyToCallExecute()
	{
		// Both values must be set. For example, a command with only an activity set reports false.
		return ((processDefinitionID != null) && (activity != null));
	}

}
