// Stands in for the Workpoint engine class com.workpoint.common.data.ActivityInstData.
package com.workpoint.common.data;

import com.workpoint.common.util.TableID;

import java.util.Date;

/** An activity of a job: the definition's activity id, its own instance id, and at most one work item. */
public class ActivityInstData {
	private final TableID activityID;
	private final TableID activityInstID;
	private final String name;
	private Date lastUpdateDate;
	private String description;
	private WorkItemData workItem;

	public ActivityInstData(TableID activityID, TableID activityInstID, String name) {
		this.activityID = activityID;
		this.activityInstID = activityInstID;
		this.name = name;
	}

	public TableID getActivityID() {
		return activityID;
	}

	public TableID getActivityInstID() {
		return activityInstID;
	}

	public String getName() {
		return name;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The work item, or null while the activity has not started; there is only ever item number 1. */
	public WorkItemData getWorkItem(short workItemNo) {
		return workItem;
	}

	public void setWorkItem(WorkItemData workItem) {
		this.workItem = workItem;
	}
}
