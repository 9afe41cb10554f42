/*
 * Fetches the workflow activities of one process definition, delegating to the UCM configuration,
 * and stores them as DTOs for the caller to read after execution.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ActivityDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.workflow.data.Activity;

/**
 * Retrieves a collection of workflow activities.
 */
public class GetWorkflowActivitiesCommand extends TargetableCommand {
    private static final long serialVersionUID = -8168586258812361611L;
    /**
     * The ID goes to the configuration exactly as set; no null check or parsing is done here.
     */
    private String processDefinitionID = null;
    private ActivityDTO[] activities = null;

    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Both the input ID and the previous result are cleared.
        this.processDefinitionID = null;
        this.activities = null;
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
         * Handles the execution of the command.
         * @param cmd - the command itself.
         * @throws SystemException - on unexpected workflow errors.
         */
        public static void execute(
            GetWorkflowActivitiesCommand cmd)
            throws CommandException, SystemException {
            try {
                final UCMConfiguration ucmConfig =
                    (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");
                // How a null or unknown process definition ID is handled rests with
                // UCMConfiguration.
                final Activity[] bizActivities =
                    ucmConfig.getWorkflowActivities(cmd.processDefinitionID);
                // The whole array is converted in one call, so activities is replaced only after
                // the conversion succeeds.
                cmd.activities = AdminConverter.convert(bizActivities);
            } catch (WorkflowException e) {
                // Only WorkflowException is wrapped here; other exceptions propagate unchanged.
                throw new SystemException(e);
            }
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * @return the processDefinitionID
     */
    public String getProcessDefinitionID() {
        return processDefinitionID;
    }

    /**
     * @param processDefinitionID the processDefinitionID to set
     */
    public void setProcessDefinitionID(String processDefinitionID) {
        this.processDefinitionID = processDefinitionID;
    }

    /**
     * @return the activities
     */
    public ActivityDTO[] getActivities() {
        return activities;
    }

    /**
     * @param activities
     *            the activities to set
     */
    public void setActivities(ActivityDTO[] activities) {
        this.activities = activities;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // Only the activities are copied back; processDefinitionID stays as set on this instance.
        GetWorkflowActivitiesCommand result = (GetWorkflowActivitiesCommand)tc;
        this.activities = result.getActivities();
    }
}
