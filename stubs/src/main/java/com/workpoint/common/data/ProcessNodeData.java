// Stands in for the Workpoint engine class com.workpoint.common.data.ProcessNodeData.
package com.workpoint.common.data;

/** A node of a process definition: always an activity node (type 2), holding the activity's user data. */
public class ProcessNodeData extends BulkUserData {
	private final ActivityData activity;
	private final boolean automated;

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

}
