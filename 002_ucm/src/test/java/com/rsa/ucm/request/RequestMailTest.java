/*
 * Checks the mails for requests by reading the delivered files from the outbox directory and
 * splitting them into To, Subject and body. Tests move a request through its job with
 * Requests.complete or with the cancel and resend commands. They also call MailAgent.sendMail
 * directly on a loaded job node with chosen node and work item states, then read the TEMPLATE_ID
 * attribute the request records. Mails are matched to a request by its ID, so tests can share one
 * outbox, and they are compared by position.
 */
package com.rsa.ucm.request;

import static com.rsa.ucm.admin.HostObjects.run;
import static com.rsa.ucm.request.Requests.complete;
import static com.rsa.ucm.request.Requests.db;
import static com.rsa.ucm.request.Requests.groupRequest;
import static com.rsa.ucm.request.Requests.mails;
import static com.rsa.ucm.request.Requests.newUser;
import static com.rsa.ucm.request.Requests.part;
import static com.rsa.ucm.request.Requests.requestWithJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.host.HostStore;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.admin.UpdateUCMConfigurationCommand;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;
import com.rsa.ucm.internal.request.MailAgent;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMEmailHistoryDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.workpoint.common.data.JobData;
import com.workpoint.common.data.JobNodeData;
import com.workpoint.common.util.TableID;
import com.workpoint.engine.Engine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The request mails as the SMTP stand-in delivers them (one file each in the outbox): the mails the workflow
 * call-backs send as a request moves, the last-mail and resend commands, the template of each event and the
 * recipients of an approval mail.
 */
public class RequestMailTest {

	/** "To: Subject" of each mail delivered for the request. */
	private static List<String> sent(String id) throws Exception {
		// Builds one To: Subject line per mail, in the order mails returns them, so tests can
		// compare whole sequences.
		List<String> heads = new ArrayList<String>();
		for (String mail : mails(id)) {
			heads.add(part(mail, "To") + ": " + part(mail, "Subject"));
		}
		return heads;
	}

	private static String last(String id) throws Exception {
		// Needs at least one mail for the request; an empty list throws on get(-1).
		List<String> mails = mails(id);
		return mails.get(mails.size() - 1);
	}

	/** The template of the request's last recorded mail. */
	private static String template(String id) {
		// queryForObject needs exactly one TEMPLATE_ID row for the request, and its value changes
		// with each recorded mail, as the repeated sends below show.
		return db.queryForObject("SELECT STRING_VALUE FROM UCM_REQUEST_ATT_VALUE WHERE REQUEST_ID = ? AND ATT_NAME = 'TEMPLATE_ID'",
				String.class, id);
	}

	@Test
	public void aRequestIsMailedFromItsSubmissionToItsApproval() throws Exception {
		String id = requestWithJob(newUser("mailflow1"));
		// Approval with option 1 yields three mails: the submission to the user, the work item's
		// mail to the approver, and the completion to the user.
		complete("bwilson", id, 1);
		assertEquals(Arrays.asList("mailflow1@example.com: Request " + id + " submitted",
				"bwilson@example.com: Request " + id + " awaits your action",
				"mailflow1@example.com: Request " + id + " completed"), sent(id));
		// The second mail's body names the operation, the user, the security domain and the
		// activity that is waiting.
		String available = part(mails(id).get(1), "");
		assertTrue(available, available.contains("(Update user group membership) of  mailflow1 (mailflow1), security domain Sales"));
		assertTrue(available, available.contains("Approval - Approval required<br>"));
		assertTrue(part(last(id), ""), part(last(id), "").contains("Groups: VPNUsers"));
	}

	@Test
	public void getLastSendMailGivesTheBodyOfTheRequestsLastMail() throws Exception {
		String id = requestWithJob(newUser("maillast1"));
		GetLastSendMailCommand cmd = new GetLastSendMailCommand();
		cmd.setRequestID(id);
		// the submission mail: the participants' available mail is not recorded on the request
		assertEquals(part(mails(id).get(0), ""), run("maillast1", cmd).getEmailBody());
	}

	@Test
	public void resendLastMailSendsItAgainWithTheComments() throws Exception {
		String id = requestWithJob(newUser("mailresend1"));
		complete("bwilson", id, 1);
		UCMEmailHistoryDTO history = new UCMEmailHistoryDTO();
		history.setRequestID(id);
		ResendLastMailCommand cmd = new ResendLastMailCommand();
		cmd.setUCMEmailHistory(history);
		cmd.setComments("Please bring your badge");
		run("mailresend1", cmd);
		// Index 3 is a fourth mail, coming after the submission, the approver's mail and the
		// completion.
		assertEquals("mailresend1@example.com: Request " + id + " completed", sent(id).get(3)); // the approval's mail again
		assertTrue(part(last(id), ""), part(last(id), "").contains("Comments: Please bring your badge<br/>"));
	}

	private static UCMAttributeDTO attribute(String name, String value) {
		UCMAttributeDTO a = new UCMAttributeDTO();
		a.setName(name);
		a.setValues(new Object[] { value });
		return a;
	}

	/** MailAgent.sendMail as the engine calls it, on the job's node in the given states; the recorded template. */
	private static String mail(String id, JobData job, JobNodeData node, int nodeState, int itemState, String option) {
		node.setNodeStateID((short) nodeState);
		node.getActivity().getWorkItem((short) 1).setStateID((short) itemState);
		node.setBulkUserData("SELECTED_COMPLETION_OPTION", option);
		new MailAgent().sendMail(job, node);
		return template(id);
	}

	@Test
	public void eachEventPicksItsTemplate() throws Exception {
		UCMRequestDTO dto = groupRequest(newUser("mailtpl1"));
		dto.setAttributeDTO(new UCMAttributeDTO[] { dto.getAttributeDTO()[0], attribute("TOKEN_CATEGORY", "software"),
				attribute("SEED_FILE_ID", "am:file-jdoe-desktop"), attribute("TOKEN_TYPE_KEY", "am:dt-desktop"),
				attribute("SW_TOKEN_PLUGIN_MODULE_NAME", "PC Software Token V3.0 or later") });
		String id = requestWithJob(dto);
		assertEquals("1", template(id)); // submission, when the first work item became available
		JobData job = new JobData();
		// Loads the engine's job by the numeric ID that TableID reads from the stored process
		// instance ID.
		Engine.loadJob(new TableID(db.queryForObject("SELECT PROCINST_ID FROM UCM_REQUEST WHERE REQUEST_ID = ?", String.class, id)).getID(), job);
		JobNodeData node = (JobNodeData) job.getNodeList().get(0);

		assertEquals("3", mail(id, job, node, 2, 5, "2")); // rejected
		// Pairs of operation and expected template; the operation is passed as the assert message,
		// so a failure shows which one it was.
		String[][] finals = { { "UPDGRP", "7" }, { "ENR", "7" }, { "HWTKN", "5" }, { "SMSTKN", "9" }, { "SWTKN", "6" } };
		for (String[] f : finals) {
			db.update("UPDATE UCM_REQUEST SET SELFSERVICE_ID = ? WHERE REQUEST_ID = ?", f[0], id);
			assertEquals(f[0], f[1], mail(id, job, node, 2, 5, "1"));
		}
		// The last send, for the software token operation, carries the seed file as an attachment.
		assertTrue(last(id).contains("Content-Disposition: attachment; filename=\"000200000001.sdtid\"")); // the seed file
		db.update("UPDATE UCM_REQUEST SET SELFSERVICE_ID = 'SMSTKN' WHERE REQUEST_ID = ?", id);
		assertEquals("8", mail(id, job, node, 1, 3, "0")); // on-demand tokencode submission

		String cancelled = requestWithJob(newUser("mailtpl2"));
		CancelUCMRequestsCommand cancel = new CancelUCMRequestsCommand();
		cancel.setRequests(new String[] { cancelled });
		cancel.setComments("no longer needed");
		run("bwilson", cancel);
		// A cancelled request records the same template as a rejected one, and its third mail is
		// the cancellation.
		assertEquals("3", template(cancelled));
		assertEquals("mailtpl2@example.com: Request " + cancelled + " cancelled", sent(cancelled).get(2));
	}

	@Test
	public void aDistributionThatFailsEndsTheRequestAtFailedWithTheReasonMailed() throws Exception {
		UCMRequestDTO dto = groupRequest(newUser("mailfail1"));
		dto.setSelfServiceOperationID("HWTKN");
		dto.setAttributeDTO(new UCMAttributeDTO[] { attribute("TOKEN_TYPE_KEY", "am:tt-sid700"), attribute("TOKEN_CATEGORY", "hardware"),
				attribute("TOKEN_ASSIGNMENT_METHOD", "DISTRIBUTOR_ASSIGNMENT"), attribute("TOKEN_SERIAL_NUMBER", "999999999") });
		// Uses APPROVAL_DISTRIBUTION instead of the default GROUP_APPROVAL, so the job has a
		// second work item after approval.
		String id = requestWithJob(dto, "APPROVAL_DISTRIBUTION");
		final WorkflowService service = (WorkflowService) ModuleContext.bean("WorkflowService");
		final WorkflowAuthenticationInfo auth = (WorkflowAuthenticationInfo) ModuleContext.bean("WorkflowAuthenticationInfo");
		String job = db.queryForObject("SELECT PROCINST_ID FROM UCM_REQUEST WHERE REQUEST_ID = ?", String.class, id);
		// option / 2 picks the work item: option 1 gives index 0, and option 3 gives index 1.
		for (int option = 1; option <= 3; option += 2) { // approved, distributed: behind the validator's active-user licence check
			final Workitem item = service.getWorkitems(service.getProcessInstance(job, auth.getCmdClientUser(), auth.getCmdClientPassword()),
					auth.getCmdClientUser(), auth.getCmdClientPassword())[option / 2];
			item.setSelectedCompletionOption(option);
			// The item is completed under the approver login through WorkflowService, not through
			// a command.
			ModuleContext.as("bwilson", () -> {
				service.completeWorkitem(item, auth.getCmdClientUser(), auth.getCmdClientPassword());
				return null;
			});
		}
		// The serial number is not found, so the request ends at status 5 with template 4, and the
		// reason appears in the body.
		assertEquals(Integer.valueOf(5), db.queryForObject("SELECT STATUS FROM UCM_REQUEST WHERE REQUEST_ID = ?", Integer.class, id));
		assertEquals("4", template(id));
		assertEquals("mailfail1@example.com: Request " + id + " could not be completed", sent(id).get(sent(id).size() - 1));
		assertTrue(part(last(id), ""), part(last(id), "").contains("Reason: Token not found"));
	}

	/**
	 * Sets the configuration entry that adds the super administrator to approval mails; the test
	 * puts it back in finally.
	 */
	private static void notifySuperAdmin(String value) throws Exception {
		UpdateUCMConfigurationCommand update = new UpdateUCMConfigurationCommand();
		update.setConfigData(new NameValuePair[] { new NameValuePair("ucm.notify.superAdmin", value) });
		run("admin", update);
	}

	@Test
	public void anApprovalMailGoesToTheApproversOfTheRequestsDomain() throws Exception {
		assertEquals("bwilson@example.com", part(mails(requestWithJob(newUser("mailto1"))).get(1), "To"));
		GUID noAddress = newUser("mailto3");
		// Without an email address the user gets no submission mail, so the approver's mail is the
		// only one.
		HostStore.getInstance().findPrincipalByUserID("mailto3").setEmail(null);
		String id = requestWithJob(noAddress);
		assertEquals(Arrays.asList("bwilson@example.com: Request " + id + " awaits your action"), sent(id)); // none to the user
		notifySuperAdmin("yes");
		try {
			// With the setting on, the approval mail's To lists the approver and the super
			// administrator.
			assertEquals("bwilson@example.com, admin@example.com", part(mails(requestWithJob(newUser("mailto2"))).get(1), "To"));
		} finally {
			notifySuperAdmin("no");
		}
	}
}
