/*
 * JUnit tests for the workflow admin commands. They list the engine's process definitions and
 * activities, update the user data and agents of a definition or an activity, and bind
 * self-service operations to definitions. Commands run through HostObjects.run as "admin", and
 * refused checks that the same command run as "jdoe" fails with INSUFFICIENT_PRIVILEGE. The update
 * tests work on the flow that TestFlow.define returns for a test name, then read it back through
 * WorkflowService or the engine client.
 */
package com.rsa.ucm.admin;

import static com.rsa.ucm.admin.HostObjects.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rsa.common.NameValuePair;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.admin.data.ActivityAgentDTO;
import com.rsa.ucm.admin.data.ActivityDTO;
import com.rsa.ucm.admin.data.ProcessDefinitionDTO;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;
import com.rsa.ucm.internal.workflow.TestFlow;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.command.TargetableCommand;
import com.workpoint.client.ProcessDefinition;
import com.workpoint.common.data.table.ActivityScriptTable;
import com.workpoint.common.util.TableID;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class WorkflowCommandsTest {

	/**
	 * Same pattern as AdminCommandsTest.refused: fail is inside the try, but its AssertionError is
	 * not an Exception, so a missing refusal still fails the test.
	 */
	private static void refused(TargetableCommand command) throws Exception {
		try {
			run("jdoe", command);
			fail("super administrator only");
		} catch (Exception e) {
			assertEquals("INSUFFICIENT_PRIVILEGE", HostObjects.key(e));
		}
	}

	/**
	 * Lists a definition's activities as admin. Callers index the result by position, so they rely
	 * on the order in which the activities are listed.
	 */
	private static ActivityDTO[] activities(String definition) throws Exception {
		GetWorkflowActivitiesCommand get = new GetWorkflowActivitiesCommand();
		get.setProcessDefinitionID(definition);
		return run("admin", get).getActivities();
	}

	/**
	 * Indexes the operations by id. If an id were listed twice, only the last one listed would be
	 * kept.
	 */
	private static Map<String, SelfServiceOperationDTO> operations() throws Exception {
		Map<String, SelfServiceOperationDTO> map = new HashMap<>();
		for (SelfServiceOperationDTO o : run("admin", new GetSelfServiceOperationsCommand()).getSelfServiceOperations()) {
			map.put(o.getSelfServiceOperationID(), o);
		}
		return map;
	}

	@Test
	public void listsTheEnginesProcessDefinitions() throws Exception {
		Map<String, String> names = new HashMap<>();
		for (ProcessDefinitionDTO d : run("admin", new GetProcessDefinitionsCommand()).getProcessDefinitions()) {
			names.put(d.getProcessDefinitionID(), d.getProcessDefinitionName());
		}
		// Checks four definitions by id and name. Others may also be listed, since only these keys
		// are looked up.
		assertEquals("Approval", names.get("APPROVAL"));
		assertEquals("Group Membership Approval", names.get("GROUP_APPROVAL"));
		assertEquals("Approval and Distribution", names.get("APPROVAL_DISTRIBUTION"));
		assertEquals("Enrollment Approval and Distribution", names.get("ENROLLMENT_APPROVAL_DISTRIBUTION"));
		refused(new GetProcessDefinitionsCommand());
	}

	@Test
	public void theEngineKeepsNewProcessDataAndAppendsToAValue() throws Exception {
		String flow = TestFlow.define("TEST_PROCESS_DATA");
		UpdateProcessDefinitionCommand update = new UpdateProcessDefinitionCommand();
		ProcessDefinitionDTO dto = new ProcessDefinitionDTO();
		dto.setProcessDefinitionID(flow);
		dto.setUserData(new NameValuePair[] { new NameValuePair("PRE_REQUEST", "TOKEN_REQUEST") });
		update.setProcessDefinition(dto);
		run("admin", update);
		// The same update runs twice, so the engine appends to the existing value: "TOKEN_REQUEST"
		// sent twice reads back as "TOKEN_REQUEST:TOKEN_REQUEST".
		run("admin", update);
		// Reads the definition back from WorkflowService with the command client's user and
		// password, outside the command layer.
		WorkflowAuthenticationInfo info = (WorkflowAuthenticationInfo) ModuleContext.bean("WorkflowAuthenticationInfo");
		Map data = NameValuePair.toMap(((WorkflowService) ModuleContext.bean("WorkflowService"))
				.getProcessDefinition(flow, info.getCmdClientUser(), info.getCmdClientPassword()).getUserData());
		assertEquals("TOKEN_REQUEST:TOKEN_REQUEST", data.get("PRE_REQUEST"));
		assertEquals("SUCCESS", data.get("RESULT"));
		refused(update);
	}

	@Test
	public void listsTheActivitiesInOrderWithTheirData() throws Exception {
		ActivityDTO[] a = activities("ENROLLMENT_APPROVAL_DISTRIBUTION");
		assertEquals(2, a.length);
		assertEquals("401:WPDS", a[0].getActivityID());
		assertEquals("APPROVAL", a[0].getActivityName());
		assertEquals("PENDING", a[0].getState());
		Map first = NameValuePair.toMap(a[0].getUserData()), last = NameValuePair.toMap(a[1].getUserData());
		assertEquals("ENROLL_USER", first.get("PRE_REQUEST"));
		assertEquals("ENROLL_USER", first.get("POST_PROCESSING"));
		// Only the last activity carries IS_LAST_ACTIVITY "true"; the first has no such key at
		// all.
		assertNull(first.get("IS_LAST_ACTIVITY"));
		assertEquals("DISTRIBUTION", a[1].getActivityName());
		assertEquals("TOKEN_REQUEST", last.get("PRE_REQUEST"));
		assertEquals("true", last.get("IS_LAST_ACTIVITY"));
		assertEquals("false", last.get("IS_APPROVER_WORKITEM"));
	}

	@Test
	public void theEngineKeepsAnActivitysNewAgentsAndData() throws Exception {
		String flow = TestFlow.define("TEST_ACTIVITY_DATA");
		ActivityDTO activity = new ActivityDTO();
		activity.setActivityID("302:WPDS");
		activity.setUserData(new NameValuePair[] { new NameValuePair("NOTE", "check stock") });
		ActivityAgentDTO agent = new ActivityAgentDTO();
		// Agent id 4, order 1 and state 5 are read back below as script "4:UCM" at work state 5.
		agent.setId(4);
		agent.setOrder((short) 1);
		agent.setStateToAssociate((short) 5);
		activity.setAgents(new ActivityAgentDTO[] { agent });
		UpdateWorkflowActivityCommand update = new UpdateWorkflowActivityCommand();
		update.setProcessDefinitionID(flow);
		update.setActivity(activity);
		run("admin", update);
		// Index 1 is the activity "302:WPDS" that was updated, so it must be listed second.
		assertEquals("check stock", NameValuePair.toMap(activities(flow)[1].getUserData()).get("NOTE"));
		run("admin", update); // the agent is attached already: only the data grows
		assertEquals("check stock:check stock", NameValuePair.toMap(activities(flow)[1].getUserData()).get("NOTE"));
		// Queries the engine directly for the activity's scripts. Finding one script after two
		// updates shows that the agent was not attached twice.
		List scripts = ProcessDefinition.queryByReference(null, flow, true).getActivityByID(new TableID("302:WPDS")).getScriptList();
		assertEquals(1, scripts.size());
		assertEquals("4:UCM", ((ActivityScriptTable) scripts.get(0)).getScriptID().toString());
		assertEquals(5, ((ActivityScriptTable) scripts.get(0)).getWorkStateID());
		refused(update);
	}

	@Test
	public void listsEachOperationWithItsBoundDefinitions() throws Exception {
		Map<String, SelfServiceOperationDTO> ops = operations();
		// ENRHWTKN is expected to be bound to the enrollment definition and UPDGRP to group
		// approval, while UPDPWD has an empty definition array rather than null.
		ProcessDefinitionDTO enr = ops.get("ENRHWTKN").getProcessDefinitionDTO()[0];
		assertEquals("ENROLLMENT_APPROVAL_DISTRIBUTION", enr.getProcessDefinitionID());
		assertEquals("Enrollment Approval and Distribution", enr.getProcessDefinitionName());
		assertEquals("GROUP_APPROVAL", ops.get("UPDGRP").getProcessDefinitionDTO()[0].getProcessDefinitionID());
		assertEquals(0, ops.get("UPDPWD").getProcessDefinitionDTO().length);
	}

	@Test
	public void disablesAndEnablesABindingInTheDatabase() throws Exception {
		SelfServiceOperationDTO op = operations().get("SWTKN");
		// Changes the binding's status in the listed DTO and sends the whole operation back. The
		// test then checks both the command listing and the UCM_SSO_PROCESS_DEFINITION row.
		op.getProcessDefinitionDTO()[0].setAvailableStatus("0");
		UpdateSelfServiceOperationsCommand update = new UpdateSelfServiceOperationsCommand();
		update.setSelfServiceOperations(new SelfServiceOperationDTO[] { op });
		run("admin", update);
		assertEquals("0", operations().get("SWTKN").getProcessDefinitionDTO()[0].getAvailableStatus());
		assertEquals(1, HostObjects.sql("SELECT COUNT(*) FROM UCM_SSO_PROCESS_DEFINITION WHERE SELFSERVICE_ID='SWTKN'"
				+ " AND PROCESS_DEFINITION_ID='APPROVAL_DISTRIBUTION' AND AVAILABLE_STATUS='0'"));
		refused(update);
		// Sets the binding back to "1", so the shared SWTKN binding is left available for other
		// tests.
		op.getProcessDefinitionDTO()[0].setAvailableStatus("1");
		run("admin", update);
		assertEquals("1", operations().get("SWTKN").getProcessDefinitionDTO()[0].getAvailableStatus());
	}
}
