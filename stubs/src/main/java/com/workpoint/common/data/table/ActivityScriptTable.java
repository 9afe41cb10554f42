// Stands in for the Workpoint engine class com.workpoint.common.data.table.ActivityScriptTable.
package com.workpoint.common.data.table;

import com.workpoint.common.util.TableID;

/** A script attached to an activity: it runs when a work item enters work state workStateID, in sortOrder. */
public class ActivityScriptTable {
	private TableID scriptID;
	private short scriptTypeID;
	private int sortOrder;
	private int workStateID;

	public TableID getScriptID() {
		return scriptID;
	}

	public void setScriptID(TableID scriptID) {
		this.scriptID = scriptID;
	}

	public void setScriptTypeID(short scriptTypeID) {
		this.scriptTypeID = scriptTypeID;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getWorkStateID() {
		return workStateID;
	}

	public void setWorkStateID(int workStateID) {
		this.workStateID = workStateID;
	}
}
