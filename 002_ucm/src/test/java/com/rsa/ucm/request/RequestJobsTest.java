/*
 * Tests the request commands, each run under a login through HostObjects.run: submission,
 * searches, lookup, work item completion, cancellation, update, group listing and the proxy
 * command. It also checks that host operations are refused for objects that open requests or the
 * proxy user depend on. Most requests come from the Requests helpers: requestWithJob creates one
 * with a started workflow job, and complete finishes its work item with an option. status reads
 * the stored status code, and the tests expect 1 while open, 2 when processed with no workflow, 3
 * when cancelled, 6 when rejected, 7 when approved and 8 when distributed. refused accepts any
 * exception whose key, as HostObjects.key extracts it, matches.
 */
package com.rsa.ucm.request;

import static com.rsa.ucm.admin.HostObjects.key;
import static com.rsa.ucm.admin.HostObjects.run;
import static com.rsa.ucm.request.Requests.IS;
import static com.rsa.ucm.request.Requests.SD;
import static com.rsa.ucm.request.Requests.complete;
import static com.rsa.ucm.request.Requests.db;
import static com.rsa.ucm.request.Requests.details;
import static com.rsa.ucm.request.Requests.groupRequest;
import static com.rsa.ucm.request.Requests.newUser;
import static com.rsa.ucm.request.Requests.requestWithJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rsa.admin.data.ModificationDTO;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.host.HostOperations;
import com.rsa.ims.host.HostStore;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.internal.workflow.TestFlow;
import com.rsa.ucm.internal.request.RequestUtil;
import com.rsa.ucm.internal.request.dal.RequestHandlerAccess;
import com.rsa.ucm.internal.request.dal.UCMRequestDataAccessDTO;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.request.data.WorkitemDTO;
import org.junit.Test;

/**
 * The request jobs through their commands, behind the licence checks; the approval path from the point after
 * RequestHandlerImpl's own licence check, the request's job started through WorkflowService as the code starts it.
 */
public class RequestJobsTest {

	private static int status(String id) {
		// Unboxed to int, so a null STATUS throws. A missing row makes Spring's queryForObject
		// throw.
		return db.queryForObject("SELECT STATUS FROM UCM_REQUEST WHERE REQUEST_ID = ?", Integer.class, id);
	}

	private static void refused(String expectedKey, String login, com.rsa.command.TargetableCommand cmd) throws Exception {
		try {
			run(login, cmd);
			fail("refused: " + expectedKey);
		} catch (Exception e) {
			assertEquals(expectedKey, key(e));
		}
	}

	@Test
	public void submitsARequestThatIsProcessedAtOnceWithItsMaskedValuesEncrypted() throws Exception {
		GUID user = newUser("reqsub1");
		UCMRequestDTO dto = groupRequest(user);
		UCMAttributeDTO pin = new UCMAttributeDTO();
		pin.setName("TOKEN_PIN");
		pin.setValues(new Object[] { "4711" });
		// Keeps the first attribute from groupRequest and adds a TOKEN_PIN. The test expects that
		// value to be stored encrypted.
		dto.setAttributeDTO(new UCMAttributeDTO[] { dto.getAttributeDTO()[0], pin });
		AddSelfServiceRequestCommand cmd = new AddSelfServiceRequestCommand();
		cmd.setUcmRequestDTO(dto);
		String id = run("reqsub1", cmd).getUcmRequestDTO().getRequestID();

		// Status 2 is asserted and membership checked right after submission, so the operation ran
		// without a workflow job.
		assertEquals(2, status(id)); // the licence refuses provisioning, so no workflow
		assertTrue(HostStore.getInstance().getGroups().stream().anyMatch(g -> g.getName().equals("VPNUsers") && g.getMembers().contains(user)));
		// Reads the stored attribute rows directly. The PIN row must differ from the plain text
		// and decrypt back to it when run as "admin".
		for (UCMRequestDataAccessDTO a : ((RequestHandlerAccess) ModuleContext.bean("RequestHandlerAccess")).getUCMRequestAttributeDetails(id)) {
			if (a.getRequestAttributeName().equals("TOKEN_PIN")) {
				assertNotEquals("4711", a.getValues()[0]);
				assertEquals("4711", ModuleContext.as("admin", () -> RequestUtil.decryptValue((String) a.getValues()[0])));
			}
		}
	}

	@Test
	public void findsRequestsWithinWhatTheCallerMayView() throws Exception {
		GUID user = newUser("reqfind1");
		String id = requestWithJob(user);
		GetUCMRequestsCommand find = new GetUCMRequestsCommand();
		find.setIdentitySourceID(IS);
		find.setSecurityDomainID(SD);
		find.setStatusFilter(Filter.equal("STATUS", 1));
		// The high limit keeps the new request inside the returned page among other open requests.
		find.setLimit(1000);
		assertTrue(java.util.Arrays.stream(run("bwilson", find).getUcmRequests()).anyMatch(r -> r.getRequestID().equals(id)));
		// The same search is refused for a login without the privilege to view requests.
		refused("INSUFFICIENT_PRIVILEGE", "jdoe", find);

		GetWorkitemsCommand items = new GetWorkitemsCommand();
		items.setIdentitySourceID(IS);
		items.setSecurityDomainID(SD);
		items.setStatusFilter(Filter.equal("STATUS", 1));
		items.setLimit(1000);
		// Work items are listed as "admin". The new request's single item is expected to be
		// AVAILABLE because no one has completed it.
		UCMRequestDTO found = java.util.Arrays.stream(run("admin", items).getUcmRequest()).filter(r -> r.getRequestID().equals(id)).findFirst().get();
		assertEquals("AVAILABLE", found.getWorkitemDTO()[0].getStatus());

		GetProvisioneeRequestsCommand mine = new GetProvisioneeRequestsCommand();
		// The principal login ID is set to the id of the user's GUID, and the user sees its own
		// request first.
		mine.setPrincipalLoginID(user.getId());
		assertEquals(id, run("reqfind1", mine).getUcmRequests()[0].getRequestID());

		SearchUCMRequestsByAttributeCommand byValue = new SearchUCMRequestsByAttributeCommand();
		byValue.setPrincipalGuid(user.getId());
		UCMAttributeDTO group = new UCMAttributeDTO();
		group.setName("USER_GROUP");
		group.setValues(new String[] { "ims:grp-vpn" });
		byValue.setUcmAttributes(new UCMAttributeDTO[] { group });
		// Searching by the group attribute value finds this user's request first.
		assertEquals(id, run("admin", byValue).getUcmRequests()[0].getRequestID());
	}

	@Test
	public void looksAtOneRequestWithItsAttributesAndWorkItems() throws Exception {
		String id = requestWithJob(newUser("reqlook1"));
		LookupUCMRequestCommand lookup = new LookupUCMRequestCommand();
		lookup.setRequestID(id);
		// The first attribute is USER_GROUP because groupRequest builds the request around that
		// attribute.
		assertEquals("USER_GROUP", run("admin", lookup).getUcmRequest().getAttributeDTO()[0].getName());
		WorkitemDTO item = details("bwilson", id).getWorkitemDTO()[0];
		assertTrue(item.isApproverWorkitem());
		// The work item details command is refused for a login without the privilege.
		refused("INSUFFICIENT_PRIVILEGE", "jdoe", detailsCommand(id));
	}

	private static GetWorkitemDetailsCommand detailsCommand(String id) {
		GetWorkitemDetailsCommand cmd = new GetWorkitemDetailsCommand();
		cmd.setRequestID(id);
		return cmd;
	}

	@Test
	public void approvalRunsTheCallBacksAndEachOptionGivesItsStatus() throws Exception {
		GUID user = newUser("reqappr1");
		String approved = requestWithJob(user);
		try {
			// A login without approval rights is refused before the item closes, so the next
			// completion still finds it open.
			complete("jdoe", approved, 1);
			fail("jdoe may not approve");
		} catch (Exception e) {
			assertEquals("INSUFFICIENT_PRIVILEGE", key(e));
		}
		complete("bwilson", approved, 1);
		// Option 1 approves the request, which gives status 7 and also adds the user to the group.
		assertEquals(7, status(approved)); // the call-backs processed the operation and set the status
		assertTrue(HostStore.getInstance().getGroups().stream().anyMatch(g -> g.getName().equals("VPNUsers") && g.getMembers().contains(user)));

		String rejected = requestWithJob(newUser("reqrej1"));
		// Option 2 rejects the request, which gives status 6.
		complete("bwilson", rejected, 2);
		assertEquals(6, status(rejected));

		String bulk = requestWithJob(newUser("reqbulk1"));
		CompleteWorkitemsCommand many = new CompleteWorkitemsCommand();
		many.setRequests(new String[] { bulk });
		many.setComments("fine");
		many.setCompletionOption(1);
		// The bulk command reports how many requests it completed: one here.
		assertEquals(1, run("admin", many).getNoOfCompletedRequests());
		assertEquals(7, status(bulk));

		// in two steps: approved, the request stays open; distributed, it gets 8
		String distributed = requestWithJob(groupRequest(newUser("reqdist1")),
				TestFlow.define("GROUP_APPROVAL_DISTRIBUTION", "CHANGE_GROUP_MEMBERSHIP"));
		complete("bwilson", distributed, 1);
		assertEquals(1, status(distributed));
		complete("bwilson", distributed, 3);
		assertEquals(8, status(distributed));
	}

	@Test
	public void cancelsOpenRequestsOnlyWithThePermission() throws Exception {
		String id = requestWithJob(newUser("reqcan1"));
		CancelUCMRequestsCommand cancel = new CancelUCMRequestsCommand();
		cancel.setRequests(new String[] { id });
		cancel.setComments("not needed");
		refused("INSUFFICIENT_PRIVILEGE", "jdoe", cancel);
		run("bwilson", cancel);
		// Cancelling sets the request to 3 and marks its work item CANCELLED.
		assertEquals(3, status(id));
		assertEquals("CANCELLED", details("admin", id).getWorkitemDTO()[0].getStatus());
	}

	@Test
	public void updatesARequestRevalidatingWhenAsked() throws Exception {
		String id = requestWithJob(newUser("requpd1"));
		// The request is loaded as "admin" and updated by the approver with revalidation turned
		// on.
		UCMRequestDTO request = details("admin", id);
		request.setNotes("checked");
		UpdateWorkitemCommand update = new UpdateWorkitemCommand();
		update.setUCMRequest(request);
		update.setValidateRequest(true);
		run("bwilson", update);
		assertEquals("checked", db.queryForObject("SELECT NOTES FROM UCM_REQUEST WHERE REQUEST_ID = ?", String.class, id));
		// The same update is refused for a login without the privilege.
		refused("INSUFFICIENT_PRIVILEGE", "jdoe", update);

		// a security answer, like a password, is not stored by an update in the clear
		ModificationDTO answers = new ModificationDTO();
		answers.setOperation(2);
		answers.setName("SECURITY_QUES_ANSWERS");
		answers.setValues(new Object[] { "blue" });
		// The same request is sent again, now carrying a modification of the security answers and
		// with validation turned off.
		request.setModificationDTO(new ModificationDTO[] { answers });
		update.setValidateRequest(false);
		run("bwilson", update);
		// A count of zero means no attribute row holds "blue" in plain text.
		assertEquals(0, (int) db.queryForObject("SELECT COUNT(*) FROM UCM_REQUEST_ATT_VALUE WHERE STRING_VALUE = 'blue'", Integer.class));
	}

	@Test
	public void listsAUsersMemberAndNonMemberGroups() throws Exception {
		GUID user = newUser("grpview1");
		com.rsa.ucm.admin.HostObjects.group("grp-view-in", "is-internal", "sd-sales");
		com.rsa.ucm.admin.HostObjects.group("grp-view-out", "is-internal", "sd-sales");
		// Only grp-view-in gets the user as a member. Both groups are then enabled in UCM_GROUP
		// through a two-row MERGE.
		HostStore.getInstance().getGroups().stream().filter(g -> g.getName().equals("grp-view-in")).findFirst().get().getMembers().add(user);
		db.update("MERGE INTO UCM_GROUP KEY (GROUP_ID) VALUES ('grp-view-in','sd-sales','is-internal','1','In','0'), ('grp-view-out','sd-sales','is-internal','1','Out','0')");
		GetUserGroupsCommand cmd = new GetUserGroupsCommand();
		cmd.setPrincipalGUID(user.getId());
		cmd.setIdentitySourceID(IS);
		cmd.setSecurityDomainID(SD);
		run("admin", cmd);
		assertTrue(java.util.Arrays.stream(cmd.getMemberGroups()).anyMatch(g -> g.getGroupName().equals("grp-view-in")));
		assertTrue(java.util.Arrays.stream(cmd.getMemberGroups()).noneMatch(g -> g.getGroupName().equals("grp-view-out")));
		// Non-member groups are matched by their prefixed ID, while member groups are matched by
		// name.
		assertTrue(java.util.Arrays.stream(cmd.getNonMemberGroups()).anyMatch(g -> g.getGroupID().equals("ims:grp-view-out")));
	}

	@Test
	public void proxyCommandRunsOnlyACommandTheConfigurationLists() throws Exception {
		LookupUCMRequestCommand inner = new LookupUCMRequestCommand();
		inner.setRequestID(requestWithJob(newUser("reqproxy1")));
		ProxyCommand proxy = new ProxyCommand();
		proxy.setTargetableCommand(inner);
		// With no command listed in the configuration, the proxy refuses the wrapped lookup.
		refused("INVALID_COMMAND", "jdoe", proxy);

		// listed by the hash of its class name, a super-administrator command runs for jdoe as the proxy user
		String hash = ((com.rsa.ims.security.utils.PasswordHandler) ModuleContext.bean("PasswordHandler"))
				.hashPassword(com.rsa.ucm.admin.GetProcessDefinitionsCommand.class.getName(), null, null, null);
		setProxyCommandConfig(hash);
		try {
			// Run directly, the command is refused for this login. Through the proxy it runs, and
			// the wrapped command must come back with process definitions.
			refused("INSUFFICIENT_PRIVILEGE", "jdoe", new com.rsa.ucm.admin.GetProcessDefinitionsCommand());
			proxy.setTargetableCommand(new com.rsa.ucm.admin.GetProcessDefinitionsCommand());
			run("jdoe", proxy);
			assertTrue(((com.rsa.ucm.admin.GetProcessDefinitionsCommand) proxy.getTargetableCommand()).getProcessDefinitions().length > 0);
		} finally {
			// The finally block resets the setting even if an assertion fails, so later tests do
			// not inherit a listed command.
			setProxyCommandConfig("");
		}
	}

	private static void setProxyCommandConfig(String value) throws Exception {
		com.rsa.ucm.admin.UpdateUCMConfigurationCommand cmd = new com.rsa.ucm.admin.UpdateUCMConfigurationCommand();
		cmd.setConfigData(new com.rsa.common.NameValuePair[] { new com.rsa.common.NameValuePair("ucm.proxy.command.config", value) });
		run("admin", cmd);
	}

	private static Object operation(String name, String input) throws Exception {
		// Runs a named host operation with JSON input as the system subject, so only the advices
		// can refuse it.
		return HostOperations.run(name, new ObjectMapper().readTree(input), SecurityContext.getSystemSubject());
	}

	@Test
	public void theAdvicesGuardTheHostsObjects() throws Exception {
		try {
			// The proxy user must not be deletable.
			operation("deletePrincipal", "{\"guid\": \"ims:ucmproxy\"}");
			fail("the proxy user stays");
		} catch (Exception e) {
			assertEquals("PROXY_USER_CANNOT_DELETE", key(e));
		}
		com.rsa.ucm.admin.HostObjects.domain("sd-open", "realm-system");
		String id = requestWithJob(newUser("reqadv1"));
		// Moving the open request into the new domain is what makes the domain non-empty.
		db.update("UPDATE UCM_REQUEST SET SEC_DOMAIN_ID = 'sd-open' WHERE REQUEST_ID = ?", id);
		try {
			operation("deleteSecurityDomain", "{\"guid\": \"ims:sd-open\"}");
			fail("a domain with open requests stays");
		} catch (Exception e) {
			assertEquals("SECURITY_DOMAIN_CANNOT_DELETE_NONEMPTY_DOMAIN", key(e));
		}

		com.rsa.ucm.admin.HostObjects.identitySource("is-reqadv", "realm-system");
		// The result map is expected to hold the new realm's GUID under "realm" and its created
		// roles under "roles".
		java.util.Map realm = (java.util.Map) operation("addRealm", "{\"name\": \"Branch\", \"identitySources\": [\"ims:is-reqadv\"]}");
		assertEquals(java.util.Arrays.asList("Request Approver", "Token Distributor"), realm.get("roles"));
		// Removes the realm and shows that a realm whose only link is to its identity source, with
		// no open requests, can be deleted.
		operation("deleteRealm", "{\"guid\": \"" + realm.get("realm") + "\"}"); // linked to its identity source, without open requests
	}
}
