package com.rsa.ucm.internal.request;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.PermissionDeniedException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.workflow.WorkflowUtil;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;
import com.workpoint.common.data.JobData;
import com.workpoint.common.data.JobNodeData;
import com.workpoint.common.data.WorkItemData;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Workflow Adapter class. Class implementing operations like execution of operations and status
 * updates of requests.
 * 
 * 
 */
public class WorkflowAdapter
{
private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(WorkflowAdapter.class);

/*
 * Method that is called to process the requests. And then updates the status of the request after
 * successful completion of approval workflow.
 */
public static void processRequest(JobData jobData, JobNodeData node) throws InvalidArgumentException, ProcessingFailedException, DataNotFoundException,
InsufficientPrivilegeException
{
	String operationResult = null;
	// preProcessRequest writes status code 1 when a pre-processing operation returned 1.
	// Post-processing is then skipped, and RESULT keeps its earlier value.
	if(node.getBulkUserDataString("PRE_PROCESSING_STATUS_CODE")!=null && !(node.getBulkUserDataString("PRE_PROCESSING_STATUS_CODE").equals(""))
			&& Integer.parseInt((node.getBulkUserDataString("PRE_PROCESSING_STATUS_CODE"))) ==1) //Operation returned 1. Let us not call post processing of it.
	{
		return;
	}
	// Must be present and numeric or parseInt throws. Option 2 stops here, and updateRequestStatus
	// later maps it to status 6. Options 1 and 3 become completion attributes below.
	int completionOption = Integer.parseInt(node.getBulkUserDataString("SELECTED_COMPLETION_OPTION"));
	/*
	 * Get operation result status from jobdata
	 */
	operationResult = jobData.getBulkUserDataString("RESULT");

	// if operation result is failed, do nothing as operation execution is failed and it is already
	// reported.
	if ((operationResult.equals("FAILED")) || (completionOption == 2) )
	{
		return;
	}

	RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
	String requestID = jobData.getJobReference();
	java.util.Iterator <String> itr = null;

	/*
	 * Get operation IDs from service properties of task
	 */
	String svcProp = node.getBulkUserDataString("POST_PROCESSING");

	UCMRequest request = requestHandler.getUCMRequestDetails(requestID);

	/*
	 * Process request for each operation if operation ID exists in service property
	 */

	ArrayList <UCMAttribute> attList = new ArrayList <UCMAttribute>();
	// Masked fields, matched on the trimmed name, are stored encrypted. Only the first value is
	// decrypted, and it replaces the whole value array, so extra values are dropped before the
	// operations run.
	UCMAttribute v_attArray[] = request.getAttribute();
	for (int x = 0; x<v_attArray.length; x++)
	{
		// decrypt Field masking variables
		if (v_attArray[x].getName()!=null && ( (v_attArray[x].getName().trim().equals("PASSWORD")) ||
				(v_attArray[x].getName().trim().equals("TOKEN_SEED_FILE_PASSWORD")) ||
				(v_attArray[x].getName().trim().equals("TOKEN_PIN")) || (v_attArray[x].getName().trim().equals("SECURITY_QUES_ANSWERS"))))
		{
			Object[] attValues = v_attArray[x].getValues();
			if (attValues != null && attValues.length > 0)
			{
				String[] copyAttValues = new String[attValues.length];
				// Copying into a String[] throws ArrayStoreException if any value is not a String.
				System.arraycopy(attValues, 0, copyAttValues, 0, copyAttValues.length);
				String plainValue = copyAttValues[0];
				String decryptedValue = null;
				try
				{
					decryptedValue = RequestUtil.decryptValue(plainValue);
				}
				catch (Exception e)
				{
					if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR))
					TRACE_LOG.log(Level.ERROR, e.getMessage());

					// A decryption failure aborts post-processing before any operation runs.
					throw new SystemException(e);
				}
				v_attArray[x].setValues(new String[] {new String(decryptedValue)});
			}
		}
		attList.add(v_attArray[x]);
	}

	//set completion option
	{
		// Nodes auto-completed by preProcessRequest get no ACTIVITY_COMPLETION_OPTION. A missing
		// flag counts as "false".
		String tempPostPro = node.getBulkUserDataString("NODE_AUTO_COMPLETED");
		if(tempPostPro==null) tempPostPro = "false";
		String completionOptionStr = null;
		if(tempPostPro.equals("false"))
		{
			if(completionOption==1)
			{
				completionOptionStr = "MANUAL_APPROVAL";
			}
			else if(completionOption==3)
			{
				completionOptionStr = "MANUAL_DISTRIBUTION";
			}
		}
				
		if(completionOptionStr!=null)
		{
			attList.add(new UCMAttribute("ACTIVITY_COMPLETION_OPTION", completionOptionStr));
		}
	}	


	// attList holds every original attribute. It is empty only when the request had none and no
	// option was added.
	if (attList.size() > 0)
	{
		v_attArray = new UCMAttribute[attList.size()];
		v_attArray = attList.toArray(v_attArray);
		request.setAttribute(v_attArray);
	}


	SelfServiceOperationsManager v_operationsMgr = (SelfServiceOperationsManager) ComponentUtils.getBean("SelfServiceOperationsManager");
	ArrayList <String> operationIDList = new ArrayList <String>();
	// POST_PROCESSING is colon-separated. An entry "x|id" runs operation id only when x contains
	// the request's operation ID as a substring. An entry without "|" always runs. Example:
	// "A|op1:op2" for operation "A" yields op1, then op2.
	String a_Ops[] = svcProp.split(":");
	for (int i = 0; i<a_Ops.length; i++)
	{
		String svcOpsProp = a_Ops[i];
		// check if the operation supports the request type.
		if ( (svcOpsProp.indexOf("|") != -1) && (svcOpsProp.indexOf(request.getSelfServiceOperationID()) != -1))
		{
			operationIDList.add(svcOpsProp.substring(svcOpsProp.indexOf("|") + 1));
		}
		else if ( (svcOpsProp.indexOf("|") == -1))
		{
			operationIDList.add(svcOpsProp);
		}

	}
	itr = operationIDList.iterator();

	while (itr.hasNext())
	{
		Object objID = itr.next();
		String operationID = objID.toString();

		// Operations run in list order, and each one receives the same request object. A non-null
		// result is saved before the next operation runs.
		UCMRequest v_request = v_operationsMgr.processRequest(request, operationID);

		if (v_request != null)
		{
			requestHandler.updateUCMRequest(v_request, false, false);
		}
	}

	// updateRequestStatus reads the node-named value first and falls back to the job RESULT.
	node.setBulkUserData(node.getName(), operationResult);
	jobData.setBulkUserData("RESULT", operationResult);
}

/*
 * Method that is called before processing of the requests.
 */
public static void preProcessRequest(JobData jobData, JobNodeData node) throws InvalidArgumentException, ProcessingFailedException, DataNotFoundException
{
	int operationResult = -1;
	java.util.Iterator <String> itr = null;

	// RESULT is always "SUCCESS" here, whatever the operations return.
	String tempResult = "SUCCESS";
	RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
	String requestID = jobData.getJobReference();
	UCMRequest request = null;
	String svcProp = null;
	svcProp = node.getBulkUserDataString("PRE_PROCESSING");
	request = requestHandler.getUCMRequestDetails(requestID);

	/*
	 * Process request for each operation if operation ID exists in service property
	 */
	SelfServiceOperationsManager v_operationsMgr = (SelfServiceOperationsManager) ComponentUtils.getBean("SelfServiceOperationsManager");

	ArrayList <String> operationIDList = new ArrayList <String>();
	// Unlike post-processing, entries without "|" are ignored, so only matching "x|id" entries
	// run.
	String a_Ops[] = svcProp.split(":");
	for (int i = 0; i<a_Ops.length; i++)
	{
		String svcOpsProp = a_Ops[i];
		// check if the operation supports the request type.
		if ( (svcOpsProp.indexOf("|") != -1) && (svcOpsProp.indexOf(request.getSelfServiceOperationID()) != -1))
		{
			operationIDList.add(svcOpsProp.substring(svcOpsProp.indexOf("|") + 1));
		}
	}

	itr = operationIDList.iterator();

	while (itr.hasNext())
	{
		Object objID = itr.next();
		String operationID = objID.toString();
		// Stops at the first operation returning 1; otherwise the last result decides. With no
		// matching operation the result stays -1 and the node is left unchanged.
		operationResult = v_operationsMgr.preProcessRequest(request, operationID);
		if (operationResult ==1)
		{
			break;
		}
	}
	// Codes 1 and 2 both force completion option 1 and mark the node auto-completed. Only code 1
	// makes processRequest skip post-processing.
	if(operationResult ==1)
	{
		//We need to skip manual approval and manual distribution
		node.setServerAutomated(true);
		node.setBulkUserData("SELECTED_COMPLETION_OPTION", Integer.toString(1));//Set the completion option to 1 as we will skip approval and distribution
		node.setBulkUserData("NODE_AUTO_COMPLETED", "true");
		node.setBulkUserData("PRE_PROCESSING_STATUS_CODE",String.valueOf(1));
	}
	else if(operationResult ==2)
	{
		//We need to skip manual approval and manual distribution
		node.setServerAutomated(true);
		node.setBulkUserData("SELECTED_COMPLETION_OPTION", Integer.toString(1));//Set the completion option to 1 as we will skip approval and distribution
		node.setBulkUserData("NODE_AUTO_COMPLETED", "true");
		node.setBulkUserData("PRE_PROCESSING_STATUS_CODE",String.valueOf(2));
	}

	node.setBulkUserData(node.getName(), tempResult);
	jobData.setBulkUserData("RESULT", tempResult);


}

/*
 * Method that is used to update the status of the request to approved, rejected or closed.
 */
public static void updateRequestStatus(JobData jobData, JobNodeData node) throws InvalidArgumentException,ProcessingFailedException, InsufficientPrivilegeException
{
	// Status values written below: 6 for completion option 2, 5 for a FAILED result, and 7 or 8
	// for approver or other work items.
	int completionOption = Integer.parseInt(node.getBulkUserDataString("SELECTED_COMPLETION_OPTION"));
	String isLast = node.getBulkUserDataString("IS_LAST_ACTIVITY");
	String operationResult = node.getBulkUserDataString(node.getName());
	// The node-scoped result wins over the job RESULT. If both are null, the comparisons below
	// throw NullPointerException.
	if(operationResult ==null)
	{
		operationResult = jobData.getBulkUserDataString("RESULT");
	}
	RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
	String requestID = jobData.getJobReference();
	
	// Only the ID and the status are filled in on this fresh request.
	UCMRequest request = new UCMRequest();
	request.setRequestID(requestID);
	
	//If last activity then update the final request status
	if(completionOption==1 && isLast == null && !operationResult.equals("FAILED")) //If first step is auto completion, then update for the last activity
	{
		// Option 1 on a node that is not the last activity and did not fail leaves the status
		// unchanged.
		return;
	}
	else if(completionOption == 2)
	{
		request.setStatus(6);
	}
	else if (operationResult.equals("FAILED")) // denied
	{
		request.setStatus(5);
	}
	else
	{
		// IS_APPROVER_WORKITEM must be set whenever this branch is reached.
		if (((String) node.getBulkUserDataString("IS_APPROVER_WORKITEM")).equals("true"))
		{
			request.setStatus(7);
		}
		else
		{
			request.setStatus(8);
		}
	}
	requestHandler.updateUCMRequest(request, false, false);
}

/**
 * get all the activity status for a process and update it to request.
 * 
 * @param jobData
 * @throws FileNotFoundException
 * @throws PermissionDeniedException
 * @throws SystemFingerprintException
 * @throws Exception
 */

public static void updateRequestActivityStatus(JobData jobData) throws FileNotFoundException, PermissionDeniedException, SystemFingerprintException, Exception
{
	// Only the request ID and the regenerated activity string are sent.
	RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
	String requestID = jobData.getJobReference();
	UCMRequest request = new UCMRequest();
	request.setRequestID(requestID);
	// this method uses a logic from task list and need to modify it.
	String activityStatus = generateRequestActivityStatus(jobData);
	request.setActivityStatus(activityStatus);
	requestHandler.updateUCMRequest(request, false, false);
}

/**
 * Generates activity status of the request.
 * 
 * @param jobData
 * @return
 * @throws PermissionDeniedException
 * @throws SystemFingerprintException
 * @throws Exception
 */

private static String generateRequestActivityStatus(JobData jobData) throws PermissionDeniedException, SystemFingerprintException, Exception
{
	// Builds one entry per ordered node, separated by ";" with none after the last. Example:
	// "<status> STR_ON <date> STR_BY user1;<status>".
	String activityStatus = null;
	String modifiedBy = "";
	String modifiedOn = "";
	String status = null;
	String msg = null;
	

	JobNodeData[] node = WorkflowUtil.getOrderedNodeDataArray(jobData);
	for (int i = 0; i<node.length; i++)
	{
		boolean isRequestApprover = false;
		// Only work item 1 is read. A node without it is treated as a service task, and its text
		// comes from ACTIVITY_STATUS.
		WorkItemData workItemFinal = node[i].getActivity().getWorkItem((short) 1);
		isRequestApprover =Boolean.parseBoolean(node[i].getBulkUserDataString("IS_APPROVER_WORKITEM"));
		if (workItemFinal != null)
		{
			int completionOption = Integer.parseInt((node[i].getBulkUserDataString("SELECTED_COMPLETION_OPTION")));
			//if completion date is null then the workitem may be active now.
			if(workItemFinal.getCompleteDate()==null && workItemFinal.getStateID()!=6 )
			{
				// get the status in ACTIVE state and append it information.
				msg = WorkflowUtil.getStatus(isRequestApprover,workItemFinal.getStateID(),completionOption);
				
				// append ; to the message if the activity is not the last one
				if (!(i==(node.length-1)))
				{
					msg = msg + ";";
				}
			}
			else // just update all the information.
			{
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				if (workItemFinal.getCompleteDate() != null)
				{
					calendar.setTime(workItemFinal.getCompleteDate());
					modifiedOn = WorkflowUtil.formateDate(calendar);
				}
				else if (workItemFinal.getStateID()==6 )
				{
					calendar.setTime(workItemFinal.getLastUpdateDate());
					modifiedOn = WorkflowUtil.formateDate(calendar);
				}
				modifiedBy = RequestUtil.getParticipantString(workItemFinal.getAssignedTo());
				String CompleteUserDetails = null;
				// Only the user ID before "(" is shown. An unresolved participant string is shown
				// as is.
				if (modifiedBy.contains("("))
				{
					CompleteUserDetails = modifiedBy.split("[(]")[0]; 
				}
				else
				{
				CompleteUserDetails = modifiedBy;
				}
				// get status and format the status message,
				status = WorkflowUtil.getStatus(isRequestApprover,workItemFinal.getStateID(),completionOption); 
				msg = status + " " + "STR_ON" + " " + modifiedOn + " " + "STR_BY" + " " + CompleteUserDetails;
				
				// if not the last activity then append the ; symbol
				if (!(i==(node.length-1)))
				{
					msg = msg + ";";
				}
			}
		}	
		else // service task
		{
			// A missing ACTIVITY_STATUS is joined as the text "null" when other entries are
			// present.
			msg = node[i].getBulkUserDataString("ACTIVITY_STATUS");
			if (!(i==(node.length-1)))
			{
				msg = msg + ";";
			}
		}
		
		// With no nodes the method returns null.
		if (activityStatus == null)
			activityStatus = msg;
		else 
			activityStatus = activityStatus + msg;
	}
	return activityStatus;
}
}
