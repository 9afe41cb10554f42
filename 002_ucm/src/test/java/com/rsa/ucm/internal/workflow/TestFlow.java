package com.rsa.ucm.internal.workflow;

import com.workpoint.client.ProcessDefinition;
import com.workpoint.common.data.ActivityData;
import com.workpoint.common.data.ProcessNodeData;
import com.workpoint.common.data.table.UserDataTable;

/**
 * A test's own process definition in the engine: APPROVAL_DISTRIBUTION's data and activities under
 * another reference, without its call-backs, or with them for another request type.
 */
public final class TestFlow {

	private TestFlow() {
	}

	public static String define(String reference) throws Exception {
		return define(reference, null);
	}

	/** Given a request type, the definition runs the call-backs, with that request type in place of TOKEN_REQUEST. */
	public static String define(String reference, String requestType) throws Exception {
		// The real definition is read from the engine each time a flow is defined.
		ProcessDefinition real = ProcessDefinition.queryByReference(null, "APPROVAL_DISTRIBUTION", true);
		// The copy is named and referenced by the given reference.
		ProcessDefinition flow = new ProcessDefinition(reference, reference);
		for (Object row : real.getBulkUserDataList()) {
			flow.setBulkUserData(((UserDataTable) row).getVariableName(), ((UserDataTable) row).getVariableValue());
		}
		for (Object o : real.getNodeList()) {
			ActivityData a = ((ProcessNodeData) o).getActivity();
			// The new activity keeps only the id and name of the original, so its scripts (the
			// call-backs) are dropped unless added back below.
			ProcessNodeData node = new ProcessNodeData(new ActivityData(a.getActivityID(), a.getName()), false);
			for (Object row : ((ProcessNodeData) o).getBulkUserDataList()) {
				String value = ((UserDataTable) row).getVariableValue();
				// With a request type, every node variable value has TOKEN_REQUEST replaced by it.
				node.setBulkUserData(((UserDataTable) row).getVariableName(),
						requestType == null ? value : value.replace("TOKEN_REQUEST", requestType));
			}
			if (requestType != null) {
				node.getActivity().getScriptList().addAll(a.getScriptList());
			}
			flow.getNodeList().add(node);
		}
		flow.save();
		return reference;
	}
}
