// Stands in for the Workpoint engine class com.workpoint.common.data.ProcessNodeData.
package com.workpoint.common.data;

import com.workpoint.common.data.table.UserDataTable;

import java.util.LinkedHashMap;
import java.util.Map;

/** A node of a process definition: always an activity node (type 2), holding the activity's user data. */
public class ProcessNodeData {
	private final ActivityData activity;
	private final boolean automated;
	private final Map<String, String> userData = new LinkedHashMap<>();

	public ProcessNodeData(ActivityData activity, boolean automated) {
		this.activity = activity;
		this.automated = automated;
	}

	public short getNodeTypeID() {
		return 2;
	}

	public boolean getAutomated() {
		return automated;
	}

	public ActivityData getActivity() {
		return activity;
	}

	public String getBulkUserDataString(String key) {
		return userData.get(key);
	}

	/** A null value removes the key. */
	public void setBulkUserData(String key, String value) {
		if (value == null) {
			userData.remove(key);
		} else {
			userData.put(key, value);
		}
	}

	public TableDataList getBulkUserDataList() {
		TableDataList list = new TableDataList();
		userData.forEach((k, v) -> list.add(new UserDataTable(k, v)));
		return list;
	}
}
