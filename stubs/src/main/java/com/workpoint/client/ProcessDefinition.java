// Stands in for the Workpoint engine class com.workpoint.client.ProcessDefinition.
package com.workpoint.client;

import com.workpoint.common.data.ActivityData;
import com.workpoint.common.data.BulkUserData;
import com.workpoint.common.data.ProcessNodeData;
import com.workpoint.common.data.TableDataList;
import com.workpoint.common.util.TableID;
import com.workpoint.engine.Engine;
import com.workpoint.server.ejb.WorkPointEJBException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * A copy of a process definition: reference, name, process user data and activity nodes in flow
 * order. Changes are kept by save().
 */
public class ProcessDefinition extends BulkUserData {
	private final String processReference;
	private final String name;
	private final TableDataList nodeList = new TableDataList();

	public ProcessDefinition(String processReference, String name) {
		this.processReference = processReference;
		this.name = name;
	}

	/** The definition with this reference, or null if there is none. */
	public static ProcessDefinition queryByReference(ClientContext context, String reference,
			boolean withDetail) throws RemoteException, WorkPointEJBException {
		return Engine.process(reference);
	}

	/** All definitions; the filter and order arguments are not used. */
	public static List<ProcessDefinition> getList(ClientContext context, String filter, String order)
			throws RemoteException, WorkPointEJBException {
		List<ProcessDefinition> list = new ArrayList<>();
		for (String reference : Engine.processReferences()) {
			list.add(Engine.process(reference));
		}
		return list;
	}

	public void save() throws RemoteException, WorkPointEJBException {
		Engine.saveProcess(this);
	}

	public String getProcessReference() {
		return processReference;
	}

	public String getName() {
		return name;
	}

	/** The live list of ProcessNodeData, in flow order. */
	public TableDataList getNodeList() {
		return nodeList;
	}

	/** The activity with this id, or null. */
	public ActivityData getActivityByID(TableID activityID) {
		ProcessNodeData node = node(activityID);
		return node == null ? null : node.getActivity();
	}

	public String getActivityBulkUserDataString(TableID activityID, String key) {
		return node(activityID).getBulkUserDataString(key);
	}

	public void setActivityBulkUserData(TableID activityID, String key, String value) {
		node(activityID).setBulkUserData(key, value);
	}

	private ProcessNodeData node(TableID activityID) {
		for (Object o : nodeList) {
			ProcessNodeData node = (ProcessNodeData) o;
			if (node.getActivity().getActivityID().getID() == activityID.getID()) {
				return node;
			}
		}
		return null;
	}
}
