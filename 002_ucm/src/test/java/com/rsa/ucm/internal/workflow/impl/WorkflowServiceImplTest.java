/*
 * Runs approval-distribution jobs through the workflow service against the engine and checks each
 * workitem's status, its display status and the job's state after every step. Credentials of the
 * workflow command client are read once from a bean and passed on every call, while completions
 * and cancellation run as the admin login. Each job uses its own request id, and the last test
 * starts the real APPROVAL definition so that its call-back runs.
 */
package com.rsa.ucm.internal.workflow.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.rsa.common.LocalizableException;
import com.rsa.ims.host.HostStore;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;
import com.rsa.ucm.internal.workflow.TestFlow;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Workitem;
import java.security.PrivilegedExceptionAction;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow service's rules through the engine. The jobs run a copy of APPROVAL_DISTRIBUTION
 * without its call-backs (TestFlow).
 */
public class WorkflowServiceImplTest {

	private static final String FLOW = "TEST_APPROVAL_DISTRIBUTION";
	/**
	 * Set once in defineFlow and shared by all tests of the class.
	 */
	private static WorkflowService service;
	private static String user, password;

	@BeforeClass
	public static void defineFlow() throws Exception {
		service = (WorkflowService) ModuleContext.bean("WorkflowService");
		WorkflowAuthenticationInfo info = (WorkflowAuthenticationInfo) ModuleContext.bean("WorkflowAuthenticationInfo");
		user = info.getCmdClientUser();
		password = info.getCmdClientPassword();
		// Defined with no request type, so the copy carries no call-back scripts and its jobs need
		// no stored request.
		TestFlow.define(FLOW);
	}

	private static Workitem[] items(String job) throws Exception {
		// Looks the job up again on each call, so the array reflects the engine's current state
		// rather than an earlier fetch.
		return service.getWorkitems(service.getProcessInstance(job, user, password), user, password);
	}

	private static String state(String job) throws Exception {
		return service.getProcessInstance(job, user, password).getState();
	}

	private static void as(PrivilegedExceptionAction action) throws Exception {
		ModuleContext.as("admin", action);
	}

	private static void complete(final Workitem item, int option) throws Exception {
		// The option picks the path; the assertions below expect 1 to approve, 2 to reject and 3
		// to distribute.
		item.setSelectedCompletionOption(option);
		as(() -> {
			service.completeWorkitem(item, user, password);
			return null;
		});
	}

	@Test
	public void aJobStartsAtItsFirstActivityMovesOnAndEndsAfterTheLast() throws Exception {
		String job = service.createProcessInstance(FLOW, "REQ-WF-1", user, password);
		Workitem[] items = items(job);
		assertEquals(2, items.length);
		assertEquals("AVAILABLE", items[0].getStatus());
		assertEquals("APPROVAL_REQUIRED", items[0].getStatusForDisplay());
		assertEquals("PLANNED", items[1].getStatus());
		assertEquals("PENDING", items[1].getStatusForDisplay());

		complete(items[0], 1);
		Workitem[] next = items(job);
		assertEquals("COMPLETE", next[0].getStatus());
		assertEquals("APPROVED", next[0].getStatusForDisplay());
		// The approved item's resource id is the GUID id of the principal that completed it, here
		// admin.
		assertEquals(HostStore.getInstance().findPrincipalByUserID("admin").getGuid().getId(), next[0].getResourceID());
		assertEquals("DISTRIBUTION_REQUIRED", next[1].getStatusForDisplay());
		assertEquals("2", state(job));
		try {
			// The array from before the approval is reused, so its stale first item is completed a
			// second time and must be refused.
			complete(items[0], 1);
			fail("already completed");
		} catch (WorkflowException e) {
			assertEquals("WF_WORKITEM_ALREADY_COMPLETED", e.getMessageKey());
		}

		complete(next[1], 3);
		assertEquals("DISTRIBUTED", items(job)[1].getStatusForDisplay());
		assertEquals("5", state(job));
	}

	@Test
	public void aRejectionEndsTheJob() throws Exception {
		String job = service.createProcessInstance(FLOW, "REQ-WF-2", user, password);
		complete(items(job)[0], 2);
		Workitem[] items = items(job);
		assertEquals("REJECTED", items[0].getStatusForDisplay());
		assertEquals("PLANNED", items[1].getStatus());
		assertEquals("REJECTED", items[1].getStatusForDisplay());
		// A rejection ends in state 5 like a distribution, and the still-planned second item is
		// only shown as rejected.
		assertEquals("5", state(job));
	}

	@Test
	public void cancellingMarksTheOpenItemAndCancelsTheJob() throws Exception {
		final String job = service.createProcessInstance(FLOW, "REQ-WF-3", user, password);
		as(() -> {
			service.cancelProcessInstance(job, user, password);
			return null;
		});
		Workitem[] items = items(job);
		assertEquals("CANCELLED", items[0].getStatus());
		// Cancelling stamps the open item's modification time and leaves the job in state 4.
		assertNotNull(items[0].getWorkitemModifiedOn());
		assertEquals("CANCELLED", items[1].getStatusForDisplay());
		assertEquals("4", state(job));
	}

	@Test
	public void loginNeedsTheWorkflowClientAndItsPassword() throws Exception {
		service.getProcessDefinitions("cmdclient", "Client123!"); // the plain password, as the archive runner passes it
		// A wrong password for the client and the client's password under another login both fail,
		// with the same key and message.
		for (String[] login : new String[][] { { "cmdclient", "wrong" }, { "jdoe", password } }) {
			try {
				service.getProcessDefinitions(login[0], login[1]);
				fail("wrong login " + login[0]);
			} catch (WorkflowException e) {
				assertEquals("WORKFLOW_SERVER_CONNECTION_FAILURE", e.getMessageKey());
				assertEquals("Password Incorrect", e.getMessage());
			}
		}
	}

	@Test
	public void aFailingCallBackReachesTheCallerAsItsOwnException() throws Exception {
		try {
			service.createProcessInstance("APPROVAL", "REQ-WF-4", user, password); // no such request
			fail("the call-back found the request");
		} catch (WorkflowException e) {
			// The call-back's own exception travels as the WorkflowException's detail, and its key
			// is read from there.
			assertEquals("DATA_NOT_FOUND", ((LocalizableException) e.getDetail()).getMessageKey());
		}
	}
}
