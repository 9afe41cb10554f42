package com.rsa.ucm.internal.workflow;

import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.data.Activity;
import com.rsa.ucm.internal.workflow.data.ProcessDefinition;
import com.rsa.ucm.internal.workflow.data.ProcessInstance;
import com.rsa.ucm.internal.workflow.data.Workitem;

/**
 * Operations on the workflow engine. Every call except createProcessInstance takes the workflow
 * user and password, so callers must hold those credentials.
 */
public interface WorkflowService {

	/**
	 * Lookup key for the implementation bean.
	 */
	public static final String BEAN_NAME = "WorkflowService";

	/**
	 * Creates the process instance.
	 * 
	 * @param processName
	 *            the process name
	 * @param userData1
	 *            the user data1
	 * @param userData2
	 *            the user data2
	 * @param userData3
	 *            the user data3
	 * @return string
	 * @throws WorkflowException
	 *             the workflow exception
	 */
	public String createProcessInstance(String processName, String userData1,
			String userData2, String userData3) throws WorkflowException;

	/**
	 * Gets the process instance.
	 *
	 * @param processId the process id
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @return the process instance
	 * @throws WorkflowException the workflow exception
	 */
	public ProcessInstance getProcessInstance(String processId,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * Gets the activity.
	 *
	 * @param processId the process id
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @return the activities
	 * @throws WorkflowException the workflow exception
	 */
	public Activity[] getActivities(String processId,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * Update activity data.
	 *
	 * @param processId the process id
	 * @param activity the activity
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @throws WorkflowException the workflow exception
	 */
	public void updateActivityData(String processId,Activity activity,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * Writes the given definition's data back to the engine under the supplied workflow
	 * credentials.
	 */
	public void updateProcessDefinitionData(ProcessDefinition processDefinition,
			String workflowUser,String workflowPwd) throws WorkflowException;

	
	/**
	 * Gets the work items.
	 *
	 * @param processInstance the process instance
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @return the work items
	 * @throws WorkflowException the workflow exception
	 */
	public Workitem[] getWorkitems(ProcessInstance processInstance,String workflowUser,String workflowPwd)
			throws WorkflowException;

	 
	/**
	 * @throws WorkflowException
	 */
	public void exportJobs(String[] jobIds,String workflowUser,String workflowPwd,String fileName)
			throws WorkflowException;
	
	/**
	 * @throws WorkflowException
	 */
	public void importJobs(String fileName,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * @throws WorkflowException
	 */
	public void deleteProcessInstances(String[] jobIds,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * Gets the work item details.
	 *
	 * @param workItem the work item
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @return the work item details
	 * @throws WorkflowException the workflow exception
	 */
	public Workitem getWorkitemDetails(Workitem workItem,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * Completes the given work item.
	 *
	 * @param workitem the workitem
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @throws WorkflowException the workflow exception
	 */
	public void completeWorkitem(Workitem workitem,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * Cancel process instance.
	 *
	 * @param processId the process id
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @throws WorkflowException the workflow exception
	 */
	public void cancelProcessInstance(String processId,String workflowUser,String workflowPwd)
			throws WorkflowException;

	/**
	 * Edits the notes.
	 *
	 * @param workItem the work item
	 * @param workflowUser the workflow user
	 * @param workflowPwd the workflow pwd
	 * @throws WorkflowException the workflow exception
	 */
	public void editNotes(Workitem workItem,String workflowUser,String workflowPwd)
			throws WorkflowException;
	
	/**
	 * Returns all process definitions visible to the given workflow user.
	 */
	public ProcessDefinition[] getProcessDefinitions(String workflowUser,String workflowPwd) throws WorkflowException;
	/**
	 * Returns one process definition by ID.
	 */
	public ProcessDefinition getProcessDefinition(String processDefinitionId, String workflowUser,String workflowPwd) throws WorkflowException;
}
