// Stands in for the Workpoint engine class com.workpoint.client.Job.
package com.workpoint.client;

import com.workpoint.common.data.ActivityInstData;
import com.workpoint.common.data.JobData;
import com.workpoint.common.data.JobNodeData;
import com.workpoint.common.util.TableID;
import com.workpoint.engine.Engine;
import com.workpoint.server.ejb.WorkPointEJBException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/** A copy of a job; save() writes it back (and starts it, the first time). */
public class Job extends JobData {
	private final ClientContext context;

	private Job(ClientContext context) {
		this.context = context;
	}

	/**
	 * A new, unsaved job of the process with this reference (processID is not used). The job
	 * reference is jobReference; the name is jobName, or jobReference when jobName is null.
	 */
	public static Job createJobFromProcess(ClientContext context, TableID processID,
			String processReference, String jobReference, String jobName)
			throws RemoteException, WorkPointEJBException {
		if (Engine.process(processReference) == null) {
			throw new WorkPointEJBException("No process definition " + processReference);
		}
		Job job = new Job(context);
		job.setProcessReference(processReference);
		job.setJobReference(jobReference);
		job.setName(jobName != null ? jobName : jobReference);
		return job;
	}

	public static Job queryByID(ClientContext context, TableID jobID, boolean withDetail)
			throws RemoteException, WorkPointEJBException {
		Job job = new Job(context);
		Engine.loadJob(jobID.getID(), job);
		return job;
	}

	/** The jobs matching a filter of COLUMN=value / COLUMN!=value terms (PROCI_ID, PROC_STATE_ID) joined by AND / OR. */
	public static List<Job> getList(ClientContext context, String filter, String order)
			throws RemoteException, WorkPointEJBException {
		List<Job> list = new ArrayList<>();
		for (int id : Engine.findJobs(filter)) {
			list.add(queryByID(context, new TableID(String.valueOf(id)), true));
		}
		return list;
	}

	public void save() throws RemoteException, WorkPointEJBException {
		if (getJobID() == null) {
			Engine.startJob(this, context.getResourceID());
		} else {
			Engine.saveJob(this);
		}
	}

	public void delete() throws RemoteException, WorkPointEJBException {
		Engine.deleteJob(getJobID().getID());
	}

	/** The node whose activity instance has this id, or null. */
	public JobNodeData getNodeByActivityID(TableID activityInstID) {
		for (Object o : getNodeList()) {
			JobNodeData node = (JobNodeData) o;
			if (node.getActivity().getActivityInstID().getID() == activityInstID.getID()) {
				return node;
			}
		}
		return null;
	}

	/** The activity instance with this id, or null. */
	public ActivityInstData getActivityByID(TableID activityInstID) {
		JobNodeData node = getNodeByActivityID(activityInstID);
		return node == null ? null : node.getActivity();
	}
}
