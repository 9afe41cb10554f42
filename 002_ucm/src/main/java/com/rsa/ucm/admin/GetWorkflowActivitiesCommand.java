/*
 * Fetches the workflow activities of one process definition. A caller sets processDefinitionID,
 * and performExecute passes the command to the nested Executive, which asks the UCMConfiguration
 * bean for that definition's activities and stores the converted array in activities; copyResult
 * copies that array from another executed instance.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ActivityDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

public class GetWorkflowActivitiesCommand extends TargetableCommand {
	private static final long serialVersionUID = -8168586258812361611L;
	private String processDefinitionID = null;
	private ActivityDTO[] activities = null;

	protected byte getCmdCategory() {
		// 66 is 0x42, the same category value the shipping attribute command returns.
		return 66;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Clears the result as well as the input, so a reused command carries no stale activity list.
	 */
	public void reset() {
		this.processDefinitionID = null;
		this.activities = null;
	}

	public String getProcessDefinitionID() {
		return processDefinitionID;
	}

	public void setProcessDefinitionID(String processDefinitionID) {
		this.processDefinitionID = processDefinitionID;
	}

	public ActivityDTO[] getActivities() {
		return activities;
	}

	public void setActivities(ActivityDTO[] activities) {
		this.activities = activities;
	}

	protected void copyResult(TargetableCommand targetableCommand)
			throws SystemException {
		activities = ((GetWorkflowActivitiesCommand) targetableCommand)
				.getActivities();
	}

	private static final class Executive {
		protected Executive() {
		}

		public static void execute(GetWorkflowActivitiesCommand command)
				throws CommandException, SystemException {
			try {
				UCMConfiguration helper = (UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration");
				command.activities = AdminConverter.convert(helper
						.getWorkflowActivities(command.processDefinitionID));
			} catch (WorkflowException e) {
				// Only WorkflowException is translated, into SystemException; other exceptions are
				// not caught here.
				throw new SystemException(e);
			}
		}
	}
}
