/*
 * Exercises the email template commands, each run under the admin login: listing the seeded
 * templates, storing edited ones, and refusing a subject or body that Velocity cannot parse. The
 * list helper sorts by template ID, so an array index names the same template in every test. A
 * test that changes a stored template writes the original values back before it ends, so later
 * lists still show the seeded ones.
 */
package com.rsa.ucm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import org.junit.Test;

public class EmailTemplateCommandsTest {

	/**
	 * Runs the get command as admin and reads its result only after execute has returned. Sorting
	 * ascending by ID puts the lowest ID first, so with IDs starting at 1, t[1] holds ID 2, as the
	 * first test checks.
	 */
	private static UCMEmailTemplateDTO[] list() throws Exception {
		final GetUCMEmailTemplatesCommand cmd = new GetUCMEmailTemplatesCommand();
		ModuleContext.as("admin", new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				cmd.execute();
				return null;
			}
		});
		UCMEmailTemplateDTO[] templates = cmd.getEmailTemplates();
		Arrays.sort(templates, (a, b) -> a.getTemplateID() - b.getTemplateID());
		return templates;
	}

	/**
	 * Takes varargs, so either one template or the whole listed array can be stored in a single
	 * command.
	 */
	private static void update(UCMEmailTemplateDTO... templates) throws Exception {
		final UpdateUCMEmailTemplatesCommand cmd = new UpdateUCMEmailTemplatesCommand();
		cmd.setEmailTemplates(templates);
		ModuleContext.as("admin", new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				cmd.execute();
				return null;
			}
		});
	}

	@Test
	public void listsTheNineSeededTemplates() throws Exception {
		UCMEmailTemplateDTO[] t = list();
		assertEquals(9, t.length);
		assertEquals(2, t[1].getTemplateID());
		assertEquals("AVAILABLE", t[1].getTemplateName());
		assertEquals("$MailComposer.participantMailIDs", t[1].getTo());
		assertEquals("Request $UCMRequest.requestID awaits your action", t[1].getSubject());
		assertNotNull(t[1].getBody());
	}

	@Test
	public void storesTemplatesThatParseAndTheNextListShowsThem() throws Exception {
		UCMEmailTemplateDTO[] t = list();
		String subject = t[3].getSubject();
		t[3].setSubject("Request $UCMRequest.requestID failed #if($MailComposer.rejected)!#end");
		t[3].setCc("$Principal.email");
		update(t); // every seeded template passes the code's Velocity check
		UCMEmailTemplateDTO failure = list()[3];
		assertEquals("Request $UCMRequest.requestID failed #if($MailComposer.rejected)!#end", failure.getSubject());
		assertEquals("$Principal.email", failure.getCc());
		// Writes back the seeded subject and an empty Cc so the changed template does not carry
		// over into other tests.
		failure.setSubject(subject);
		failure.setCc("");
		update(failure);
	}

	@Test
	public void refusesSubjectsAndBodiesVelocityCannotParse() throws Exception {
		UCMEmailTemplateDTO t = list()[0];
		String body = t.getBody();
		// The #if is never closed, so the parse check rejects the body, and the message argument
		// names the template by its ID.
		t.setBody("Dear #if($Principal.firstName $Principal.firstName");
		try {
			update(t);
			fail("the body does not parse");
		} catch (InvalidArgumentException e) {
			assertEquals("INVALID_EMAIL_BODY_DATA", e.getMessageKey());
			assertEquals("UCM.email.template.id.1", e.getArguments()[0]);
		}
		// The body is restored so the next refusal can only come from the subject, an #end with no
		// opening directive.
		t.setBody(body);
		t.setSubject("#end");
		try {
			update(t);
			fail("the subject does not parse");
		} catch (InvalidArgumentException e) {
			assertEquals("INVALID_EMAIL_SUBJECT_DATA", e.getMessageKey());
		}
		// Neither refused update stored anything, so the first template keeps its seeded subject.
		assertEquals("Request $UCMRequest.requestID submitted", list()[0].getSubject());
	}
}
