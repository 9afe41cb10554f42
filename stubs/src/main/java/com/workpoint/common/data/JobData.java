// Stands in for the Workpoint engine class com.workpoint.common.data.JobData.
package com.workpoint.common.data;

import com.workpoint.common.util.TableID;

/**
 * A job (process instance): its id, the reference of its process definition, its own reference
 * and name, its state (2 active, 4 cancelled, 5 complete), user data and nodes in flow order.
 */
public class JobData extends BulkUserData {
	private final TableDataList nodeList = new TableDataList();
	private TableID jobID;
	private String processReference;
	private String jobReference;
	private String name;
	private short stateID;

	public TableID getJobID() {
		return jobID;
	}

	public void setJobID(TableID jobID) {
		this.jobID = jobID;
	}

	public String getProcessReference() {
		return processReference;
	}

	public void setProcessReference(String processReference) {
		this.processReference = processReference;
	}

	public String getJobReference() {
		return jobReference;
	}

	public void setJobReference(String jobReference) {
		this.jobReference = jobReference;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getStateID() {
		return stateID;
	}

	public void setStateID(short stateID) {
		this.stateID = stateID;
	}

	/** The live list of JobNodeData, in flow order. */
	public TableDataList getNodeList() {
		return nodeList;
	}

}
