// Stands in for the Workpoint engine class com.workpoint.common.data.WorkItemData.
package com.workpoint.common.data;

import com.workpoint.common.util.TableID;

import java.util.Date;

/**
 * The work item of an activity instance. Work states: 1 planned, 2 pending, 3 available, 4 open,
 * 5 complete, 6 cancelled; the state and the work state are the same number here.
 */
public class WorkItemData {
	private final TableID jobID;
	private final TableID activityInstID;
	private short stateID;
	private int completionCode;
	private Date availableDate;
	private Date lastUpdateDate;
	private Date completeDate;
	private String assignedTo;

	public WorkItemData(TableID jobID, TableID activityInstID) {
		this.jobID = jobID;
		this.activityInstID = activityInstID;
	}

	public TableID getJobID() {
		return jobID;
	}

	public TableID getActivityInstID() {
		return activityInstID;
	}

	public short getStateID() {
		return stateID;
	}

	public short getWorkStateID() {
		return stateID;
	}

	public void setStateID(short stateID) {
		this.stateID = stateID;
	}

	public int getCompletionCode() {
		return completionCode;
	}

	public void setCompletionCode(int completionCode) {
		this.completionCode = completionCode;
	}

	public Date getAvailableDate() {
		return availableDate;
	}

	public void setAvailableDate(Date availableDate) {
		this.availableDate = availableDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public Date getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public String getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(String assignedTo) {
		this.assignedTo = assignedTo;
	}
}
