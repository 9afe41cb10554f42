// Stands in for the Workpoint engine class com.workpoint.common.data.JobNodeData.
package com.workpoint.common.data;

/**
 * A node of a job. Every node of this engine is an activity node (type 2). Node states: 0 not
 * started, 1 started, 2 completed, 3 cancelled.
 */
public class JobNodeData extends BulkUserData {
	private final String name;
	private final String displayInfo;
	private final ActivityInstData activity;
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

}
