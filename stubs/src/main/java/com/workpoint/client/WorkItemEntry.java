// Stands in for the Workpoint engine class com.workpoint.client.WorkItemEntry.
package com.workpoint.client;

import com.workpoint.common.data.WorkItemData;
import com.workpoint.common.util.TableID;
import com.workpoint.engine.Engine;
import com.workpoint.server.ejb.WorkPointEJBException;

import java.rmi.RemoteException;

/** A handle on the work item of an activity instance, through which it is completed or cancelled. */
public class WorkItemEntry {
	private final ClientContext context;
	private final WorkItemData workItem;

	private WorkItemEntry(ClientContext context, WorkItemData workItem) {
		this.context = context;
		this.workItem = workItem;
	}

	/** The work item of this activity instance, or null if the activity has none yet. */
	public static WorkItemEntry queryByID(ClientContext context, TableID activityInstID, short workItemNo)
			throws RemoteException, WorkPointEJBException {
		WorkItemData workItem = Engine.workItem(activityInstID.getID());
		return workItem == null ? null : new WorkItemEntry(context, workItem);
	}

	/** The work item as it was when queried. */
	public WorkItemData getWorkItem() {
		return workItem;
	}

	/** Nothing to do: the stand-in has no separate "open" step. */
	public void open() {
	}

	/** Completes the work item with this completion code and moves the job on (timeSpent is not used). */
	public void openAndComplete(int timeSpent, int completionCode)
			throws RemoteException, WorkPointEJBException {
		Engine.complete(workItem.getActivityInstID().getID(), completionCode, context.getResourceID());
	}

	/** Cancels the work item and with it the job. */
	public void cancel() throws RemoteException, WorkPointEJBException {
		Engine.cancel(workItem.getActivityInstID().getID(), context.getResourceID());
	}
}
