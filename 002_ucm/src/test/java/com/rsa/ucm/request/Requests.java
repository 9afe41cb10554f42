/*
 * Builds the fixtures the request tests share: UCM rows for one identity source, security domain
 * and group; a new principal per call; and a group-membership request stored with its job started
 * through WorkflowService. It also offers helpers that read and complete the request's work items
 * through commands. Mails are read back from the files in the outbox directory, matched to a
 * request by its ID, and split into headers and body.
 */
package com.rsa.ucm.request;

import static com.rsa.ucm.admin.HostObjects.run;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;
import com.rsa.ucm.internal.request.dal.RequestHandlerAccess;
import com.rsa.ucm.internal.request.dal.UCMRequestAccessDTO;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.request.data.WorkitemDTO;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.sql.DataSource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Requests of a test's own: a new user, the user's group request, its job started as RequestHandlerImpl starts it
 * past its own licence check; and the mails the SMTP stand-in delivered for a request.
 */
final class Requests {

	static final String IS = "ims:is-internal";
	static final String SD = "ims:sd-sales";
	/**
	 * Built at class load from the module's DataSource; the static block below runs right after,
	 * so the rows exist before any helper is called.
	 */
	static final JdbcTemplate db = new JdbcTemplate((DataSource) ModuleContext.bean("DataSource"));

	static {
		// MERGE on the key column inserts the row or updates it, leaving one row however often the
		// class is loaded against the same database.
		db.update("MERGE INTO UCM_IDENTITY_SOURCE KEY (IDENTITY_SOURCE_ID) VALUES ('is-internal','realm-system','1','Internal')");
		db.update("MERGE INTO UCM_SEC_DOMAIN KEY (SEC_DOMAIN_ID) VALUES ('sd-sales','realm-system','1','Sales')");
		db.update("MERGE INTO UCM_GROUP KEY (GROUP_ID) VALUES ('grp-vpn','sd-sales','is-internal','1','VPN','0')");
	}

	private Requests() {
	}

	/**
	 * Adds the principal to the sales domain and the internal identity source; the address is
	 * built from the user ID, which the mail tests compare against.
	 */
	static GUID newUser(String userID) throws Exception {
		Principal p = new Principal();
		p.setUserID(userID);
		p.setLastName(userID);
		p.setEmail(userID + "@example.com");
		p.setPassword("Start1234");
		return ((PrincipalAdministration) ModuleContext.bean("PrincipalAdministration")).add(GUID.parse(SD), GUID.parse(IS), p);
	}

	static UCMRequestDTO groupRequest(GUID user) {
		UCMRequestDTO dto = new UCMRequestDTO();
		dto.setSelfServiceOperationID("UPDGRP");
		dto.setCreatedBy(user.getId());
		dto.setIdentitySourceID(IS);
		dto.setSecurityDomainID(SD);
		UCMAttributeDTO group = new UCMAttributeDTO();
		group.setName("USER_GROUP");
		group.setValues(new Object[] { "ims:grp-vpn" });
		dto.setAttributeDTO(new UCMAttributeDTO[] { group });
		return dto;
	}

	static String requestWithJob(UCMRequestDTO request) throws Exception {
		return requestWithJob(request, "GROUP_APPROVAL");
	}

	/** The request stored and its job of the process definition started as addUCMRequest does past its own licence check. */
	static String requestWithJob(UCMRequestDTO request, String processDefinition) throws Exception {
		RequestHandlerAccess access = (RequestHandlerAccess) ModuleContext.bean("RequestHandlerAccess");
		// Status 1 and a generated ID are set on the DAL copy before it is stored.
		UCMRequestAccessDTO dto = RequestManagementConverter.convertToDalDTO(RequestManagementConverter.convert(request));
		dto.setStatus(1);
		dto.setRequestID(UniqueIDGenerator.generate());
		String id = access.addUCMRequest(dto);
		access.addUCMRequestAttributes(RequestManagementConverter.convertToDalAttributes(id,
				RequestManagementConverter.convert(request).getAttribute()));
		WorkflowAuthenticationInfo auth = (WorkflowAuthenticationInfo) ModuleContext.bean("WorkflowAuthenticationInfo");
		// The job is created only after the request row exists, since it receives the request ID;
		// its process instance ID is then written back with updateUCMRequestDetails.
		dto.setProcessInstanceID(((WorkflowService) ModuleContext.bean("WorkflowService")).createProcessInstance(processDefinition, id,
				auth.getCmdClientUser(), auth.getCmdClientPassword()));
		access.updateUCMRequestDetails(dto);
		return id;
	}

	static String requestWithJob(GUID user) throws Exception {
		return requestWithJob(groupRequest(user));
	}

	static UCMRequestDTO details(String login, String id) throws Exception {
		GetWorkitemDetailsCommand cmd = new GetWorkitemDetailsCommand();
		cmd.setRequestID(id);
		return run(login, cmd).getUcmRequest();
	}

	static void complete(String login, String id, int option) throws Exception {
		// Details are read as admin so every work item is seen. The request then carries only the
		// AVAILABLE one (the last, if there are several), or all of them if none is available.
		UCMRequestDTO request = details("admin", id);
		for (WorkitemDTO item : request.getWorkitemDTO()) {
			if ("AVAILABLE".equals(item.getStatus())) {
				item.setSelectedCompletionOption(option);
				request.setWorkitemDTO(new WorkitemDTO[] { item }); // the work item the participant completes
			}
		}
		CompleteWorkitemCommand cmd = new CompleteWorkitemCommand();
		cmd.setUcmRequestDTO(request);
		run(login, cmd);
	}

	/** The delivered mails (files of the outbox) that name the request, oldest first. */
	static List<String> mails(String id) throws Exception {
		// Files are sorted by path name. The outbox location comes from the ucm.outbox.dir system
		// property and defaults to outbox.
		File[] files = new File(System.getProperty("ucm.outbox.dir", "outbox")).listFiles();
		Arrays.sort(files);
		List<String> mails = new ArrayList<String>();
		for (File f : files) {
			String mail = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			// A plain substring test, so any mail whose text contains the ID counts.
			if (mail.contains(id)) {
				mails.add(mail);
			}
		}
		return mails;
	}

	/** A header's value, or the body ("") of a delivered mail. */
	static String part(String mail, String header) {
		// Splits at the first blank line only, so blank lines within the body stay in it.
		String[] headAndBody = mail.split("\r\n\r\n", 2);
		if (header.isEmpty()) {
			return headAndBody[1].trim();
		}
		for (String line : headAndBody[0].split("\r\n")) {
			// Takes the first header line that starts with the name followed by a colon and a
			// space; folded continuation lines are not joined.
			if (line.startsWith(header + ": ")) {
				return line.substring(header.length() + 2);
			}
		}
		// Returns null when the header is absent.
		return null;
	}
}
