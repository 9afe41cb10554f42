/*
 * Adapts the application's workflow operations to a remote workflow client library: it starts,
 * reads, completes, cancels, exports, imports and deletes process instances (jobs) and reads or
 * updates process definitions. Each public method opens its own client context with the caller's
 * credentials through openContext, works on the fetched job or definition, saves if it changed
 * anything, and closes the context through closeContext on success and in every catch block.
 * Library failures are rewrapped as WorkflowException with one error code per operation. Library
 * data is turned into the application's ProcessInstance, Workitem, Activity and ProcessDefinition
 * objects. Bulk user-data rows are copied into name/value maps along the way, and display-order
 * and workitem-state rules are applied.
 */
package com.rsa.ucm.internal.workflow.impl;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.WorkflowConstants;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.WorkflowUtil;
import com.rsa.ucm.internal.workflow.data.Activity;
import com.rsa.ucm.internal.workflow.data.ProcessInstance;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.workpoint.archive.ArchiveItem;
import com.workpoint.archive.Export;
import com.workpoint.archive.Import;
import com.workpoint.client.ClientContext;
import com.workpoint.client.Job;
import com.workpoint.client.ProcessDefinition;
import com.workpoint.client.WorkItemEntry;
import com.workpoint.common.data.ActivityData;
import com.workpoint.common.data.ActivityInstData;
import com.workpoint.common.data.JobNodeData;
import com.workpoint.common.data.ProcessNodeData;
import com.workpoint.common.data.TableDataList;
import com.workpoint.common.data.WorkItemData;
import com.workpoint.common.data.table.ActivityScriptTable;
import com.workpoint.common.data.table.UserDataTable;
import com.workpoint.common.exception.ArchiveException;
import com.workpoint.common.exception.ScriptEngineException;
import com.workpoint.common.util.TableID;
import com.workpoint.server.ejb.WorkPointEJBException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no fields, so every call is independent and depends only on the credentials and
 * identifiers passed in. Connection state lives only in the local context of each method.
 */
public class WorkflowServiceImpl implements WorkflowService {

	/**
	 * Orders activities by the integer before the first ':' in their IDs, so "3:X" sorts before
	 * "12:X", where a plain string comparison would put "12" first. An ID whose prefix is not an
	 * integer throws NumberFormatException during the sort.
	 */
	class ActivityComparator implements Comparator {
		public int compare(Activity o1, Activity o2) {
			// Both prefixes are parsed and compared as Integers. For "12:UCM" against "3:UCM" the
			// comparison is 12 against 3, which gives a positive result, so "3:UCM" comes first.
			return new Integer(((Activity) o1).getActivityID().split(":")[0])
					.compareTo(new Integer(((Activity) o2).getActivityID()
							.split(":")[0]));
		}

		/**
		 * Raw Comparator entry point used by Arrays.sort. It casts both arguments to Activity and
		 * delegates, so a non-Activity element throws ClassCastException.
		 */
		public int compare(Object o1, Object o2) {
			return compare((Activity) o1, (Activity) o2);
		}

	}

	/**
	 * Any failure while opening, checked or unchecked, closes the half-built context and surfaces
	 * as WORKFLOW_SERVER_CONNECTION_FAILURE. Callers therefore either get an open context or an
	 * exception, never null.
	 */
	private ClientContext openContext(String userName, String password)
			throws WorkflowException {

		ClientContext context = null;

		// Context creation sits outside the try, so a failure here propagates unwrapped instead of
		// as a WorkflowException.
		context = ClientContext.createEJBContext();

		try {
			// Opens against a fixed data-source name with the credentials the public method
			// received.
			context.open("WPDS", userName, password);
		} catch (RemoteException e) {
			closeContext(context);
			throw new WorkflowException(e.getMessage(),
					"WORKFLOW_SERVER_CONNECTION_FAILURE");
		} catch (Exception e) {
			closeContext(context);
			throw new WorkflowException(e.getMessage(),
					"WORKFLOW_SERVER_CONNECTION_FAILURE");
		}

		return context;
	}

	/**
	 * Null-safe and idempotent: it only closes a context that exists and is still open, which lets
	 * every catch block call it without knowing how far the try block got.
	 */
	private void closeContext(ClientContext context) {
		if (context != null && context.isOpen()) {
			context.close();
			context = null;
		}
	}

	/**
	 * Returns the new job's ID as a string. The job must be saved before its ID is read and before
	 * the context is closed.
	 */
	public String createProcessInstance(String processDefinitionID,
			String processInstanceName, String userId, String userPassword)
			throws WorkflowException {

		ClientContext context = null;
		Job job = null;

		try {
			context = openContext(userId, userPassword);
			// Builds the job from the definition identified by processDefinitionID with the given
			// instance name. The other arguments are passed as null.
			job = Job.createJobFromProcess(context, null, processDefinitionID,
					processInstanceName, null);
			job.save();
			String jobID = job.getJobID().toString();
			closeContext(context);
			return jobID;
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_CREATION_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			// When the library failure wraps a script engine error, its detail throwable becomes
			// the WorkflowException cause, so the script's own error reaches the caller instead of
			// the generic creation-failure code.
			if (e.getOriginal() instanceof ScriptEngineException) {
				ScriptEngineException sengException = (ScriptEngineException) e
						.getOriginal();
				Throwable mainException = sengException.detail;
				throw new WorkflowException(mainException);
			} else {
				throw new WorkflowException(e.getMessage(),
						"WF_PROCESS_INSTANCE_CREATION_FAILURE");
			}
		}
	}

	/**
	 * Loads the job by ID and returns its name, ID, numeric state as a string, and a user-data map
	 * built from the job's bulk user data plus one derived IS_APPROVER_WORKITEM entry.
	 */
	public ProcessInstance getProcessInstance(String processInstanceID,
			String userName, String password) throws WorkflowException {

		ClientContext context = null;
		ProcessInstance processInstance = null;

		try {
			context = openContext(userName, password);

			Job job = Job.queryByID(context, new TableID(processInstanceID),
					true);

			processInstance = new ProcessInstance();
			processInstance.setName(job.getName());
			processInstance.setProcessInstanceID(job.getJobID().toString());
			processInstance.setState(Short.toString(job.getStateID()));

			// returns isApprovalWorkitem attribute of the available workitem
			// if any

			Map userData = new HashMap();
			List nodeList = job.getNodeList();
			JobNodeData node;

			String isApprovalWorkItem = null;

			// Scans nodes in list order and stops at the first user-interactive node whose
			// single-instance workitem is AVAILABLE. That node's IS_APPROVER_WORKITEM value is
			// taken; if no node qualifies the value stays null.
			for (Iterator itr = nodeList.iterator(); itr.hasNext();) {
				node = (JobNodeData) itr.next();
				ActivityInstData activity = null;
				WorkItemData workItem = null;

				if (!node.getServerAutomated()) { // For a UserInteractive node
					activity = node.getActivity();
					if (activity == null) {
						continue;
					}

					workItem = activity.getWorkItem((short) 1); // SingleInstance
					if (workItem != null) {
						if (workItem.getWorkStateID() == 3 /* AVAILABLE */) {
							isApprovalWorkItem = node
									.getBulkUserDataString("IS_APPROVER_WORKITEM");
							break;
						}
					}
				}
			}

			// Put before the job-level rows are copied, so a job-level IS_APPROVER_WORKITEM row
			// overwrites this node-derived value. A null value is stored as-is, since HashMap
			// accepts nulls.
			userData.put("IS_APPROVER_WORKITEM", isApprovalWorkItem);

			TableDataList bulkDataList = job.getBulkUserDataList();

			if (bulkDataList != null) {
				for (Iterator iterator = bulkDataList.iterator(); iterator
						.hasNext();) {
					UserDataTable userDataRow = (UserDataTable) iterator.next();

					// Rows with the same variable name overwrite each other, so the last row in
					// list order wins.
					userData.put(userDataRow.getVariableName(),
							userDataRow.getVariableValue());

				}
			}

			processInstance.setUserData(NameValuePair.fromMap(userData));

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"PROCESS_INSTANCE_STATUS_RETRIVAL_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"PROCESS_INSTANCE_STATUS_RETRIVAL_FAILURE");
		}

		return processInstance;
	}

	/**
	 * Builds one Workitem per displayable node of the job, ordered by the numeric display index in
	 * each node's display info. Nodes without an activity are left out, as are automated nodes not
	 * flagged NODE_AUTO_COMPLETED. Job-wide cancellation or rejection fills in display status for
	 * nodes that have none.
	 */
	public Workitem[] getWorkitems(ProcessInstance processInstance,
			String userName, String password) throws WorkflowException {

		ClientContext context = null;

		TableDataList nodeList = null;
		JobNodeData node;
		ActivityInstData activity = null;
		WorkItemData workItem = null;
		Workitem[] workItems = null;

		// determining the processInstance's state - rejected, cancelled
		boolean isCancelled = false;
		boolean isRejected = false;

		try {
			context = openContext(userName, password);

			Job job = Job.queryByID(context, new TableID(processInstance
					.getProcessInstanceID()), true);
			// The first pass only sets the job-wide flags. It stops at the first node whose
			// workitem is cancelled (state 6) or whose completion code equals the reject code, and
			// cancellation is tested first for each node.
			nodeList = job.getNodeList();

			// Determine if the processinstance has been rejected/cancelled
			for (Iterator itr = nodeList.iterator(); itr.hasNext();) {
				node = (JobNodeData) itr.next();
				activity = node.getActivity();

				if (activity == null) {
					continue;
				}

				workItem = activity.getWorkItem((short) 1); // SingleInstance

				if (workItem != null) {
					if (workItem.getStateID() == 6 /* CANCELLED */) {
						isCancelled = true;
						break;
					} else if (workItem.getCompletionCode() == WorkflowConstants.REJECT_COMPLETION_CODE) {
						isRejected = true;
						break;
					}
				}
			}

			Map workItemMap = new HashMap();

			List displayOrderList = new ArrayList();

			for (Iterator itr = nodeList.iterator(); itr.hasNext();) {
				node = (JobNodeData) itr.next();

				// Boolean.parseBoolean yields false for a missing (null) value, so automated nodes
				// without this flag are skipped below.
				boolean isAutoCompleted = Boolean.parseBoolean(node
						.getBulkUserDataString("NODE_AUTO_COMPLETED"));

				activity = node.getActivity();

				if (activity == null) {
					continue;
				}

				// If node is automated, get only those which have completed.
				if (node.getServerAutomated() && !isAutoCompleted) {
					// Automated nodes are listed only once they have been marked auto-completed.
					// User-interactive nodes are listed whether or not they have been visited.
					continue;
				}

				workItem = activity.getWorkItem((short) 1); // SingleInstance
				Workitem workitem = new Workitem();
				workitem.setActivityID(activity.getActivityID().toString());
				workitem.setWorkitemName(activity.getName());
				workitem.setWorkitemAvailableOn(activity.getLastUpdateDate());
				boolean isApprovalWorkitem = Boolean.parseBoolean(node
						.getBulkUserDataString("IS_APPROVER_WORKITEM"));

				String selectedCompOption = node
						.getBulkUserDataString("SELECTED_COMPLETION_OPTION");
				// A missing option becomes -1. A non-numeric value throws NumberFormatException,
				// which the generic catch turns into WF_WORKITEMS_RETRIVAL_FAILURE.
				int selectedCompletionOption = selectedCompOption != null ? Integer
						.parseInt(selectedCompOption) : -1;

				if (workItem != null) {
					// The workitem ID is the activity-instance ID, and it is the same value
					// completeWorkitem and editNotes later use to look up the job node and
					// activity.
					workitem.setWorkitemID(workItem.getActivityInstID()
							.toString());
					workitem.setStatus(short2StringWorkitemState(workItem
							.getWorkStateID()));
					workitem.setProcessInstanceID(workItem.getJobID()
							.toString());
					workitem.setWorkitemModifiedOn(workItem.getLastUpdateDate());
					workitem.setWorkitemAvailableOn(workItem.getAvailableDate());
					workitem.setNotes(node.getDescription());

					workitem.setResourceID(workItem.getAssignedTo());
					workitem.setCompletionCode(workItem.getCompletionCode());
					workitem
							.setStatusForDisplay(WorkflowUtil
									.getStatus(isApprovalWorkitem, workItem
											.getWorkStateID(),
											selectedCompletionOption));

				}

				// For nodes that are unvisited
				if (workitem.getStatus() == null) {
					// Covers nodes with no workitem yet, and also workitem states that
					// short2StringWorkitemState does not map, since both leave status null.
					workitem.setStatus("PLANNED");
				}

				workitem.setApproverWorkitem(isApprovalWorkitem);

				// For either unvisited node (or) visited node ignored by user
				// which get cancelled automatically by server
				if (workitem.getStatusForDisplay() == null) {

					// Set cancelled if the whole WF cancelled
					if (isCancelled) {
						workitem.setStatusForDisplay("CANCELLED");
					} else if (isRejected) {
						// Set Rejected if one activity's completion code has
						// REJECT value
						workitem.setStatusForDisplay("REJECTED");
					} else {
						// Without job-wide cancellation or rejection, the node's own
						// ACTIVITY_STATUS user data is shown, and it may itself be null.
						workitem.setStatusForDisplay(node
								.getBulkUserDataString("ACTIVITY_STATUS"));
					}

				}

				// user data (comments) part

				Map map = new HashMap();

				TableDataList bulkDataList = node.getBulkUserDataList();

				if (bulkDataList != null) {
					for (Iterator iterator = bulkDataList.iterator(); iterator
							.hasNext();) {
						UserDataTable userDataRow = (UserDataTable) iterator
								.next();
						map.put(userDataRow.getVariableName(), userDataRow
								.getVariableValue());
					}
				}

				workitem.setUserData(NameValuePair.fromMap(map));

				// maps the display index and workitems
				displayOrderList.add(new Integer(node.getDisplayInfo().split(
						",")[1]));
				// The key is the integer after the first comma of the display info; "x,4" gives 4.
				// The map and the list are meant to hold one entry per node, so display indexes
				// should be distinct across listed nodes.
				workItemMap
						.put(new Integer(node.getDisplayInfo().split(",")[1]),
								workitem);
			}

			// Create a workitem[] equal to the size of workitemMap. Looping
			// over the keys in ascending display order, fill the workitem
			// array with values.

			workItems = new Workitem[workItemMap.size()];
			int index = 0;
			// Sorting the collected indexes ascending and reading the map in that order puts the
			// array in display order. With nodes at indexes 7, 2 and 5 the result is [2, 5, 7].
			Collections.sort(displayOrderList);

			for (Iterator itr = displayOrderList.iterator(); itr.hasNext();) {
				Integer key = (Integer) itr.next();
				workItems[index++] = (Workitem) workItemMap.get(key);

			}

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEMS_RETRIVAL_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEMS_RETRIVAL_FAILURE");
		} catch (Exception e) {
			// This extra catch-all also covers parse failures from display info or completion
			// options, so they surface with the same retrieval error code.
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEMS_RETRIVAL_FAILURE");
		}

		return workItems;
	}

	/**
	 * Returns the definition's user-interactive activities, meaning nodes of type 2 that are not
	 * automated. Each carries its ACTIVITY_STATUS as state and its bulk user data, and the array
	 * is sorted by ActivityComparator.
	 */
	public Activity[] getActivities(String processDefinitionID,
			String userName, String password) throws WorkflowException {

		ClientContext context = null;

		ProcessDefinition procDef = null;

		Activity[] activities = null;

		try {
			context = openContext(userName, password);

			procDef = ProcessDefinition.queryByReference(context,
					processDefinitionID, true);

			TableDataList list = procDef.getNodeList();

			ProcessNodeData procNode = null;

			Map activityMap = new HashMap();
			Activity activity = null;

			for (Iterator itr = list.iterator(); itr.hasNext();) {
				procNode = (ProcessNodeData) itr.next();

				if (procNode.getNodeTypeID() == 2
						&& !procNode.getAutomated()/* Only UI nodes */) {
					activity = new Activity();
					activity.setActivityID(procNode.getActivity()
							.getActivityID().toString());
					activity.setActivityName(procNode.getActivity().getName());
					activity.setState(procNode
							.getBulkUserDataString("ACTIVITY_STATUS"));
					activity.setUserData(NameValuePair
							.fromMap(getKeyValuePair(procNode
									.getBulkUserDataList())));

					// Keyed by activity ID, so two nodes carrying the same activity produce a
					// single entry.
					activityMap.put(activity.getActivityID(), activity);
				}
			}

			// Create an Activity[] equal to the size of activityMap and sort
			// it by the numeric part of the activity id.
			activities = new Activity[activityMap.size()];

			// The array is pre-sized to the map, so toArray fills it in place. Hash order is
			// arbitrary until the sort below runs.
			activityMap.values().toArray(activities);

			java.util.Arrays.sort(activities, new ActivityComparator());

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_ACTIVITIES_RETRIVAL_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_ACTIVITIES_RETRIVAL_FAILURE");
		} catch (Exception e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_ACTIVITIES_RETRIVAL_FAILURE");
		}

		return (activities);
	}

	/**
	 * Converts user-data rows into a variable-name to value map. A null list gives an empty map,
	 * and repeated names keep the last value.
	 */
	private HashMap getKeyValuePair(List list) {

		HashMap map = new HashMap();

		// user data (comments) part

		if (list != null) {

			for (Iterator iterator = list.iterator(); iterator.hasNext();) {

				UserDataTable userDataRow = (UserDataTable) iterator.next();

				map.put(userDataRow.getVariableName(), userDataRow
						.getVariableValue());
			}

		}

		return map;

	}

	/**
	 * Two independent updates are persisted by a single save: agent scripts missing from the
	 * activity are appended, then each user-data entry is appended to the activity's stored value.
	 * Nothing is written to the server until procDef.save().
	 */
	public void updateActivityData(String processDefinitionID,
			Activity activity, String userName, String password)
			throws WorkflowException {

		ClientContext context = null;

		ProcessDefinition procDef = null;

		try {

			context = openContext(userName, password);

			procDef = ProcessDefinition.queryByReference(context,
					processDefinitionID, true);

			String activityID = activity.getActivityID();

			Activity.Agent[] agents = activity.getAgents();

			ActivityData activityData = procDef.getActivityByID(new TableID(
					activityID));
			// Script registration is skipped when no agents were supplied or the activity ID is
			// not found in the definition. The user-data merge below still runs in both cases.
			if (agents != null && activityData != null) {
				List activityScriptList = activityData.getScriptList();

				Set scriptSet = new HashSet();

				// Collects the existing script IDs as strings, so the check below treats agents
				// already present as duplicates and adds each agent at most once per call.
				for (int i = 0; i < activityScriptList.size(); i++) {
					scriptSet.add(String
							.valueOf(((ActivityScriptTable) activityScriptList
									.get(i)).getScriptID().getID()));
				}

				for (int i = 0; i < agents.length; i++) {
					if (!scriptSet.contains(String.valueOf(agents[i].getId()))) {
						ActivityScriptTable activityScriptTable = new ActivityScriptTable();

						// A new script entry's ID is the agent ID with ":UCM" appended. The entry
						// takes its sort order and associated work state from the agent, and is
						// added to the list returned by getScriptList.
						activityScriptTable.setScriptID(new TableID(agents[i]
								.getId()
								+ ":UCM"));
						activityScriptTable
								.setScriptTypeID((short) 3);
						activityScriptTable.setSortOrder(agents[i].getOrder());
						activityScriptTable.setWorkStateID(agents[i]
								.getStateToAssociate());

						activityScriptList.add(activityScriptTable);

					}
				}
			}

			Map userData = NameValuePair.toMap(activity.getUserData());

			for (Iterator iterator = userData.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next().toString();

				String previousValue = procDef.getActivityBulkUserDataString(
						new TableID(activityID), key);

				String newValue = null;

				if (previousValue != null) {
					// append to the existing value, separated by ':'
					newValue = previousValue + ":" + userData.get(key);
				} else {
					// Merge rule, also used by updateProcessDefinitionData: an existing value "a"
					// with new value "b" is stored as "a:b", so repeated calls keep growing the
					// value. With no existing value the new one is stored, or null if absent.
					// Because this is string concatenation, a null new value after an existing one
					// yields "a:null".
					newValue = userData.get(key) != null ? userData.get(key)
							.toString() : null;
				}

				procDef.setActivityBulkUserData(
						new TableID(activityID), key, newValue);

			}

			// Script and user-data changes are persisted only here. A failure before this point
			// leaves the stored definition unchanged.
			procDef.save();

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_UPDATE_ACTIVITY_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_UPDATE_ACTIVITY_FAILURE");
		} catch (Exception e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_UPDATE_ACTIVITY_FAILURE");
		}
	}

	/**
	 * Applies the same append-with-':' merge as updateActivityData, but to definition-level bulk
	 * user data, and saves once after all keys.
	 */
	public void updateProcessDefinitionData(
			com.rsa.ucm.internal.workflow.data.ProcessDefinition processDefinition,
			String userName, String password) throws WorkflowException {

		ClientContext context = null;

		com.workpoint.client.ProcessDefinition procDef = null;

		try {
			context = openContext(userName, password);

			procDef = com.workpoint.client.ProcessDefinition.queryByReference(
					context, processDefinition.getProcessDefinitionID(), true);

			Map userData = NameValuePair.toMap(processDefinition.getUserData());

			for (Iterator iterator = userData.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next().toString();

				String previousValue = procDef.getBulkUserDataString(key);

				String newValue = null;

				if (previousValue != null) {
					// append to the existing value, separated by ':'
					newValue = previousValue + ":" + userData.get(key);
				} else {
					newValue = userData.get(key) != null ? userData.get(key)
							.toString() : null;
				}

				procDef.setBulkUserData(key, newValue);

			}

			procDef.save();

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_UPDATE_PROCESS_DEFINITION_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_UPDATE_PROCESS_DEFINITION_FAILURE");
		} catch (Exception e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_UPDATE_PROCESS_DEFINITION_FAILURE");
		}

	}

	/**
	 * Walks the job's nodes in list order, building a Workitem for each node with an activity, and
	 * stops at the node whose workitem ID matches the request. If none matches, the object built
	 * for the last node with an activity is returned, or null if no node has one.
	 */
	public Workitem getWorkitemDetails(Workitem workitem, String userName,
			String password) throws WorkflowException {

		ClientContext context = null;

		TableDataList nodeList = null;
		JobNodeData node;
		ActivityInstData activity = null;
		WorkItemData workItem = null;
		Workitem details = null;

		try {
			context = openContext(userName, password);

			Job job = Job.queryByID(context, new TableID(workitem
					.getProcessInstanceID()), true);
			nodeList = job.getNodeList();

			boolean isCancelled = false;

			for (Iterator itr = nodeList.iterator(); itr.hasNext();) {
				node = (JobNodeData) itr.next();
				activity = node.getActivity();

				if (activity == null) {
					continue;
				}

				workItem = activity.getWorkItem((short) 1);

				// A new object per node keeps one node's fields from leaking into the next. Only
				// the object built last survives the loop.
				details = new Workitem(); // initialize for every workItem
				details.setActivityID(activity.getActivityID().toString());
				details.setWorkitemName(activity.getName());

				boolean isApprovalWorkitem = Boolean.parseBoolean(node
						.getBulkUserDataString("IS_APPROVER_WORKITEM"));

				if (workItem != null) {
					int selectedCompletionOption = -1;

					String selectedCompOption = node
							.getBulkUserDataString("SELECTED_COMPLETION_OPTION");

					if (selectedCompOption != null) {
						selectedCompletionOption = Integer
								.parseInt(selectedCompOption);
					}

					details.setWorkitemID(workItem.getActivityInstID()
							.toString());
					details.setStatus(short2StringWorkitemState(workItem
							.getWorkStateID()));
					details.setProcessInstanceID(workItem.getJobID()
							.toString());
					details.setWorkitemModifiedOn(workItem.getLastUpdateDate());
					details.setWorkitemAvailableOn(workItem.getAvailableDate());
					details.setNotes(node.getDescription());
					details.setResourceID(workItem.getAssignedTo());
					details.setCompletionCode(workItem.getCompletionCode());
					details.setStatusForDisplay(WorkflowUtil.getStatus(
							isApprovalWorkitem, workItem.getWorkStateID(),
							selectedCompletionOption));

					// Once a node's display status is CANCELLED, later nodes in the walk that have
					// no display status of their own are shown as CANCELLED. Nodes walked earlier
					// are not affected.
					if (details.getStatusForDisplay().equals(
							"CANCELLED")) {
						isCancelled = true;
					}
				}

				if (details.getStatus() == null) {
					details.setStatus("PLANNED");
				}

				details.setApproverWorkitem(isApprovalWorkitem);

				// Unlike getWorkitems, there is no rejected branch here: without cancellation the
				// node's ACTIVITY_STATUS is used.
				if (details.getStatusForDisplay() == null) {

					// set cancelled is the whole WF is cancelled
					if (isCancelled) {
						details.setStatusForDisplay("CANCELLED");
					} else {
						details.setStatusForDisplay(node
								.getBulkUserDataString("ACTIVITY_STATUS"));
					}

				}

				Map map = new HashMap();

				TableDataList bulkDataList = node.getBulkUserDataList();

				if (bulkDataList != null) {
					for (Iterator iterator = bulkDataList.iterator(); iterator
							.hasNext();) {
						UserDataTable userDataRow = (UserDataTable) iterator
								.next();
						map.put(userDataRow.getVariableName(), userDataRow
								.getVariableValue());
					}
				}

				details.setUserData(NameValuePair.fromMap(map));

				// For the matching workitem, the stored node description is replaced by the
				// caller's notes before returning.
				if (details.getWorkitemID() != null
						&& details.getWorkitemID().equals(
								workitem.getWorkitemID())) {
					// return the caller's notes for the requested workitem
					details.setNotes(workitem.getNotes());
					break;
				}
			}

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEM_RETRIVAL_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEM_RETRIVAL_FAILURE");
		}

		return details;
	}

	/**
	 * Completes one workitem and records who completed it. Completion is refused if the workitem
	 * is already completed (state 5). The job is written twice, once before completion and once
	 * after.
	 */
	public void completeWorkitem(Workitem workitem, String userName,
			String password) throws WorkflowException {

		ClientContext context = null;

		WorkItemEntry wie = null;

		try {
			context = openContext(userName, password);

			wie = WorkItemEntry.queryByID(context, new TableID(workitem
					.getWorkitemID()), (short) 1);

			if (wie.getWorkItem().getStateID() == 5/* completed */) {
				throw new WorkflowException("Workitem already completed",
						"WF_WORKITEM_ALREADY_COMPLETED");
			}

			Job job = Job.queryByID(context, new TableID(workitem
					.getProcessInstanceID()), true);

			// Stores a job-level user-data entry named by the workitem ID whose value is the
			// context's resource ID.
			job.setBulkUserData(workitem.getWorkitemID(), context
					.getResourceID());

			// The workitem ID is used as the activity ID to find the job node, which matches how
			// the ID was filled from the activity-instance ID when reading workitems.
			JobNodeData jobNode = job.getNodeByActivityID(new TableID(workitem
					.getWorkitemID()));

			jobNode.getActivity().setDescription(workitem.getNotes());

			jobNode.setBulkUserData("SELECTED_COMPLETION_OPTION",
					Integer.toString(workitem.getSelectedCompletionOption()));

			// Saved before completing, so the notes and the selected option are stored on the
			// server before the completion runs.
			job.save();

			// The selected option is converted to a completion code by WorkflowUtil. The first
			// argument is passed as 0.
			wie.openAndComplete(0, WorkflowUtil
					.string2IntCompletionCode(workitem
							.getSelectedCompletionOption()));

			// The job is queried again after completion and the assignment is written to this new
			// copy, not to the one loaded before completing.
			Job job1 = Job.queryByID(context, new TableID(workitem
					.getProcessInstanceID()), true);

			JobNodeData jobNode1 = job1.getNodeByActivityID(new TableID(
					workitem.getWorkitemID()));

			// Assigns the completed workitem to the GUID of the principal in the current security
			// context. This assumes that principal is an RSAPrincipal; otherwise the cast throws
			// ClassCastException.
			GUID g = ((RSAPrincipal) SecurityContext.getCurrentPrincipal())
					.getGuid();

			jobNode1.getActivity().getWorkItem((short) 1)
					.setAssignedTo(g.getId());

			job1.save();

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEM_COMPLETION_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			if (e.getOriginal() instanceof ScriptEngineException) {
				ScriptEngineException sengException = (ScriptEngineException) e
						.getOriginal();
				Throwable mainException = sengException.detail;
				throw new WorkflowException(mainException);
			} else {
				throw new WorkflowException(e.getMessage(),
						"WF_WORKITEM_COMPLETION_FAILURE");
			}
		}
	}

	/**
	 * Cancels through the first user-interactive node (type 2, not server-automated) whose
	 * single-instance workitem is AVAILABLE (state 3). It then reloads the job and assigns every
	 * such node's workitem to the current principal before saving.
	 */
	public void cancelProcessInstance(String processInstanceID, String userName,
			String password) throws WorkflowException {

		ClientContext context = null;
		WorkItemEntry wie = null;

		try {
			context = openContext(userName, password);

			Job job = Job.queryByID(context, new TableID(processInstanceID),
					true);

			Iterator it = job.getNodeList().iterator();

			while (it.hasNext()) {
				JobNodeData node = (JobNodeData) it.next();

				if (node.getNodeTypeID() == 2
						&& !node.getServerAutomated()/* UI node */) {

					ActivityInstData ai = node.getActivity();

					if (ai == null || ai.getWorkItem((short) 1) == null) {
						continue;
					}

					wie = WorkItemEntry.queryByID(context, ai
							.getActivityInstID(), (short) 1);

					// Open must come before cancel on the entry. The break means at most one
					// workitem is cancelled per call.
					if (wie != null
							&& ai.getWorkItem((short) 1).getStateID() == 3) {

						wie.open();
						wie.cancel();
						break;
					}
				}
			}

			// The job is re-queried so the assignment edits its state after the cancellation. The
			// second pass and save run even when nothing was cancelled.
			job = Job.queryByID(context, new TableID(processInstanceID), true);

			Iterator itr = job.getNodeList().iterator();

			while (itr.hasNext()) {
				JobNodeData node = (JobNodeData) itr.next();

				if (node.getNodeTypeID() == 2
						&& !node.getServerAutomated()/* UI node */) {

					if (node.getActivity() == null) {
						continue;
					}

					WorkItemData workItem = node.getActivity().getWorkItem(
							(short) 1);

					// The principal's GUID is looked up per workitem, so every user-interactive
					// workitem with state data is assigned to the same caller.
					if (workItem != null) {
						GUID g = ((RSAPrincipal) SecurityContext
								.getCurrentPrincipal()).getGuid();

						workItem.setAssignedTo(g.getId());
					}
				}

			}

			job.save();

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEM_CANCELLATION_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEM_CANCELLATION_FAILURE");
		}
	}

	/**
	 * Writes the caller's notes into the activity description found by workitem ID, and saves the
	 * job once.
	 */
	public void editNotes(Workitem workitem, String userName, String password)
			throws WorkflowException {

		ClientContext context = null;
		Job job = null;

		try {
			context = openContext(userName, password);
			job = Job.queryByID(context, new TableID(workitem
					.getProcessInstanceID()), true);

			job.getActivityByID(new TableID(workitem.getWorkitemID()))
					.setDescription(workitem.getNotes());

			// setting reject reason. (if this workitem is a rejected approval)
			if (workitem.getSelectedCompletionOption() == 2) {
				// When the selected completion option is 2, the same notes are also stored as the
				// job-level REJECTION_REASON.
				job.setBulkUserData("REJECTION_REASON", workitem.getNotes());
			}

			job.save();

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEM_EDIT_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_WORKITEM_EDIT_FAILURE");
		}
	}

	// returns all the process definitions list
	public com.rsa.ucm.internal.workflow.data.ProcessDefinition[] getProcessDefinitions(
			String userName, String password) throws WorkflowException {

		// Lists all definitions with no filters. Conversion happens after the context is closed,
		// since only the reference and name read from each listed definition are used.
		ClientContext context = null;
		List defList = null;

		try {
			context = openContext(userName, password);

			defList = com.workpoint.client.ProcessDefinition.getList(context,
					null, null);

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_DEFINITION_RETRIVAL_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_DEFINITION_RETRIVAL_FAILURE");
		}

		com.rsa.ucm.internal.workflow.data.ProcessDefinition[] defArray = null;

		// A null list from the library returns null rather than an empty array. An empty list
		// returns a zero-length array.
		if (defList != null) {
			defArray = new com.rsa.ucm.internal.workflow.data.ProcessDefinition[defList.size()];
			int index = 0;

			for (Iterator iterator = defList.iterator(); iterator.hasNext();) {

				com.workpoint.client.ProcessDefinition processDef = (com.workpoint.client.ProcessDefinition) iterator
						.next();

				com.rsa.ucm.internal.workflow.data.ProcessDefinition wfProcess = new com.rsa.ucm.internal.workflow.data.ProcessDefinition();

				wfProcess.setProcessDefinitionID(processDef
						.getProcessReference());

				wfProcess.setProcessDefinitionName(processDef.getName());

				defArray[index] = wfProcess;

				index++;
			}
		}
		return defArray;
	}

	/**
	 * Maps library workitem states 1 to 6 to their names. Any other value returns null, which
	 * callers turn into "PLANNED".
	 */
	private String short2StringWorkitemState(short state) {
		String workItemState = null;

		switch (state) {

		case 1:
			workItemState = "PLANNED";
			break;
		case 2:
			workItemState = "PENDING";
			break;
		case 3:
			workItemState = "AVAILABLE";
			break;

		case 4:
			workItemState = "OPEN";
			break;
		case 5:
			workItemState = "COMPLETE";
			break;
		case 6:
			workItemState = "CANCELLED";
		}
		return workItemState;
	}

	/**
	 * Exports the given jobs to archivePath. Blank IDs and the literal string "null" are skipped,
	 * and nothing is written when no ID is left.
	 */
	public void exportJobs(String[] jobIDs, String archivePath, String userName,
			String password) throws WorkflowException {

		ClientContext context = null;
		Export exportClient = null;

		try {
			context = openContext(userName, password);

			exportClient = new Export(context);

			for (int i = 0; i < jobIDs.length; i++) {
				if (jobIDs[i] != null && !jobIDs[i].equals("")
						&& !jobIDs[i].equals("null")) {
					// Each remaining ID is added as an archive item of type 22, the same type
					// importJobs accepts.
					exportClient.addItem((short) 22, new TableID(
							jobIDs[i]));
				}
			}

			// Checking the archive list first means an all-blank input performs no export at all.
			if (exportClient.getArchiveList().size() > 0) {
				exportClient.performExport(archivePath);
				exportClient.removeAll();
				exportClient = null;
			}

			closeContext(context);
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_EXPORT_FAILURE");
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_EXPORT_FAILURE");
		} catch (IOException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_EXPORT_FAILURE");
		}
	}

	/**
	 * Reads the archive at archivePath and imports only items of type 22. Items are flushed in
	 * batches of 100 to bound the pending import list.
	 */
	public void importJobs(String archivePath, String userName, String password)
			throws WorkflowException {

		ClientContext context = null;
		Import importClient = null;

		try {
			context = openContext(userName, password);
			importClient = new Import(context, archivePath);

			List list = importClient.getArchiveList();

			for (Iterator itr = list.iterator(); itr.hasNext();) {
				ArchiveItem element = (ArchiveItem) itr.next();
				if (element.getTypeID() == 22) {
					importClient.addImportItem(element);
				}

				// Import items in batches of 100
				if (importClient.getImportList().size() == 100) {
					// The size check runs after each item, so with 250 matching items, batches of
					// 100 and 100 are imported here and the remaining 50 by the final call below.
					importClient.performImport((short) 10, null);
					importClient.removeImportItems();
				}
			}

			// Imports whatever is left after the loop, including nothing when the count was an
			// exact multiple of 100 or no item matched.
			importClient.performImport((short) 10, null);
			importClient.removeImportItems();
			importClient = null;
			closeContext(context);

		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_IMPORT_FAILURE ");
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_IMPORT_FAILURE ");
		} catch (IOException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_IMPORT_FAILURE ");
		} catch (ArchiveException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_IMPORT_FAILURE ");
		}
	}

	/**
	 * Deletes the jobs whose process ID, the part before the first ':', is all digits. Each valid
	 * ID gets its own query and delete pass. Blank, "null" and non-numeric IDs are skipped before
	 * any query text is built.
	 */
	public void deleteProcessInstances(String[] jobIDs, String userName,
			String password) throws WorkflowException {
		ClientContext context = null;

		try {
			context = openContext(userName, password);

			int count = 0;
			StringBuffer sb = new StringBuffer(10000);
			for (int i = 0; i < jobIDs.length; i++) {
				if (jobIDs[i] != null && !jobIDs[i].equals("")
						&& !jobIDs[i].equals("null")) {
					// "42:abc" gives "42". Only digit-only IDs pass the check below, so the query
					// is built only from numbers.
					String procID = jobIDs[i].split("[:]")[0];

					// only numeric ids may go into the query
					if (!procID.matches("\\d+")) {
						continue;
					}

					// count is reset to 0 on every pass, so this branch runs for every valid ID.
					if (count < 99) {
						sb.append(" PROCI_ID=" + procID);
						sb.append(" OR ");
					}

					// Cuts the trailing "OR". For ID 42 the buffer " PROCI_ID=42 OR " becomes "
					// PROCI_ID=42 ", and the steps below make it " PROCI_ID=42  AND
					// PROC_STATE_ID!=2 ".
					String query = sb.substring(0, sb.lastIndexOf("OR"));
					sb.delete(0, sb.length());

					sb.append(query);

					sb.append(" AND ");
					sb.append(" PROC_STATE_ID!=2 ");
					count = 0;

					// Every job the query returns is deleted, except those whose PROC_STATE_ID is
					// 2. The buffer is then cleared for the next ID.
					List list = Job.getList(context, sb.toString(), null);
					for (Iterator iterator = list.iterator(); iterator.hasNext();) {
						Job job = (Job) iterator.next();
						job.delete();
					}
					sb.delete(0, sb.length());
				}
			}

			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_DELETE_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context); // ejb-client
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_INSTANCE_DELETE_FAILURE");
		}
	}

	/**
	 * Returns null when the reference matches no definition. Otherwise the result carries
	 * reference, name, definition-level user data, and the same sorted user-interactive activity
	 * list that getActivities builds.
	 */
	public com.rsa.ucm.internal.workflow.data.ProcessDefinition getProcessDefinition(
			String processDefinitionID, String userName, String password)
			throws WorkflowException {
		ClientContext context = null;

		com.workpoint.client.ProcessDefinition procDef = null;

		com.rsa.ucm.internal.workflow.data.ProcessDefinition processDefinition = null;

		try {
			context = openContext(userName, password);

			procDef = com.workpoint.client.ProcessDefinition.queryByReference(
					context, processDefinitionID, true);

			if (procDef != null) {
				processDefinition = new com.rsa.ucm.internal.workflow.data.ProcessDefinition();
				processDefinition.setProcessDefinitionID(procDef
						.getProcessReference());
				processDefinition.setProcessDefinitionName(procDef.getName());

				// Populating user data

				TableDataList bulkDataList = procDef.getBulkUserDataList();

				// User data is set only when the bulk list exists, so a definition without one
				// keeps whatever the new ProcessDefinition object holds by default.
				if (bulkDataList != null) {

					Map userData = new HashMap();

					for (Iterator iterator = bulkDataList.iterator(); iterator
							.hasNext();) {

						UserDataTable userDataRow = (UserDataTable) iterator
								.next();

						userData.put(userDataRow.getVariableName(), userDataRow
								.getVariableValue());

					}

					processDefinition.setUserData(NameValuePair
							.fromMap(userData));

				}

				// populating activity list

				TableDataList list = procDef.getNodeList();

				ProcessNodeData procNode = null;

				Map activityMap = new HashMap();

				Activity activity = null;

				for (Iterator itr = list.iterator(); itr.hasNext();) {
					procNode = (ProcessNodeData) itr.next();

					if (procNode.getNodeTypeID() == 2
							&& !procNode.getAutomated()) {
						activity = new Activity();
						activity.setActivityID(procNode.getActivity()
								.getActivityID().toString());
						activity.setActivityName(procNode.getActivity()
								.getName());
						activity.setState(procNode
								.getBulkUserDataString("ACTIVITY_STATUS"));
						activity
								.setUserData(NameValuePair
										.fromMap(getKeyValuePair(procNode
												.getBulkUserDataList())));

						activityMap.put(activity.getActivityID(), activity);
					}
				}

				// Same map-to-array-then-sort step as getActivities, so both methods return
				// activities in the same numeric-prefix order.
				Activity[] activities = new Activity[activityMap.size()];
				activityMap.values().toArray(activities);
				java.util.Arrays.sort(activities, new ActivityComparator());

				processDefinition.setActivities(activities);
			}
			closeContext(context);
		} catch (RemoteException e) {
			closeContext(context);
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_DEFINITION_RETRIVAL_FAILURE");
		} catch (WorkPointEJBException e) {
			closeContext(context);
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_DEFINITION_RETRIVAL_FAILURE");
		}
		return processDefinition;
	}

}
