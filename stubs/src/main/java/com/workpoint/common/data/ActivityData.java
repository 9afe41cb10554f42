// Stands in for the Workpoint engine class com.workpoint.common.data.ActivityData.
package com.workpoint.common.data;

import com.workpoint.common.data.table.ActivityScriptTable;
import com.workpoint.common.util.TableID;

import java.util.ArrayList;
import java.util.List;

/** An activity of a process definition, with its live list of scripts. */
public class ActivityData {
	private final TableID activityID;
	private final String name;
	private final List<ActivityScriptTable> scriptList = new ArrayList<>();

	public ActivityData(TableID activityID, String name) {
		this.activityID = activityID;
		this.name = name;
	}

	public TableID getActivityID() {
		return activityID;
	}

	public String getName() {
		return name;
	}

	public List<ActivityScriptTable> getScriptList() {
		return scriptList;
	}
}
