// Stands in for the Workpoint engine class com.workpoint.common.data.JobNodeData.
package com.workpoint.common.data;

import com.workpoint.common.data.table.UserDataTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of a job. Every node of this engine is an activity node (type 2). Node states: 0 not
 * started, 1 started, 2 completed, 3 cancelled.
 */
public class JobNodeData {
	private final String name;
	private final String displayInfo;
	private final ActivityInstData activity;
	private final Map<String, String> userData = new LinkedHashMap<>();
	private boolean serverAutomated;
	private short nodeStateID;

	public JobNodeData(String name, String displayInfo, ActivityInstData activity) {
		this.name = name;
		this.displayInfo = displayInfo;
		this.activity = activity;
	}

	public String getName() {
		return name;
	}

	/** "0,<display order>". */
	public String getDisplayInfo() {
		return displayInfo;
	}

	public short getNodeTypeID() {
		return 2;
	}

	public ActivityInstData getActivity() {
		return activity;
	}

	public String getDescription() {
		return activity.getDescription();
	}

	public boolean getServerAutomated() {
		return serverAutomated;
	}

	public void setServerAutomated(boolean serverAutomated) {
		this.serverAutomated = serverAutomated;
	}

	public short getNodeStateID() {
		return nodeStateID;
	}

	public void setNodeStateID(short nodeStateID) {
		this.nodeStateID = nodeStateID;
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
