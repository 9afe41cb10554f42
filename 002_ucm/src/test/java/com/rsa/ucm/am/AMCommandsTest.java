/*
 * Runs four account-management commands as a signed-in user and checks their effects through the
 * module's beans, then runs each again as the anonymous subject and expects a privilege refusal.
 * The shared execute helper wraps a command in a privileged action and picks the subject from the
 * login, so the tests differ only in how they fill each command and what they read back
 * afterwards.
 */
package com.rsa.ucm.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.PolicyEvaluator;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.ModuleContext;
import java.security.PrivilegedExceptionAction;
import org.junit.Test;

/** The four commands of com.rsa.ucm.am that need only a signed-in user. */
public class AMCommandsTest {

	/**
	 * A null login runs the command under SecurityContext's anonymous subject; any other login
	 * goes through ModuleContext.as. Exceptions thrown by the command propagate to the test, which
	 * is how the refusal case sees them.
	 */
	static void execute(String login, final TargetableCommand cmd) throws Exception {
		PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				cmd.execute();
				return null;
			}
		};
		if (login == null) {
			// Called for its effect with its result discarded, since this branch does not pass
			// through ModuleContext.as.
			ModuleContext.get();
			SecurityContext.doAs(SecurityContext.getAnonymousSubject(), action);
		} else {
			ModuleContext.as(login, action);
		}
	}

	@Test
	public void clearBadTokenCountResetsEveryTokenOfTheUser() throws Exception {
		ClearBadTokenCountCommand cmd = new ClearBadTokenCountCommand();
		cmd.setPrincipalGuid("ims:jdoe");
		execute("jdoe", cmd);
		Token[] tokens = ((TokenAdministration) ModuleContext.bean("TokenAdministration")).lookupPrincipal(GUID.parse("ims:jdoe"));
		// The user's whole token list is read back after the command, so the count of three and
		// the per-token checks cover every token the command had to reset, not just one.
		assertEquals(3, tokens.length);
		for (Token t : tokens) {
			assertEquals(0, t.getBadTokenCodeCount());
			assertFalse(t.isNextTokenCodeMode());
		}
	}

	@Test
	public void systemGeneratedPasswordsSatisfyTheDomainPolicy() throws Exception {
		GetSystemGenPasswordsCommand cmd = new GetSystemGenPasswordsCommand();
		cmd.setSecurityDomain("ims:sd-sales");
		execute("asmith", cmd);
		assertEquals(10, cmd.getSystemGeneratedPasswords().length);
		PolicyEvaluator policy = (PolicyEvaluator) ModuleContext.bean("PolicyEvaluator");
		for (String p : cmd.getSystemGeneratedPasswords()) {
			// The password itself is the assertion message, so a failing run names the generated
			// password that broke the domain's composition requirement.
			assertTrue(p, policy.getRuntimePolicy(GUID.parse("ims:sd-sales")).getCompositionRequirement().enforce(p, null).isPolicySatisfied());
		}
	}

	@Test
	public void seedFileComesUnzippedAsTheConfiguredSdtid() throws Exception {
		GetTokenSeedFileCommand cmd = new GetTokenSeedFileCommand();
		cmd.setFileID("am:file-jdoe-desktop");
		cmd.setPluginModuleName("PC Software Token V3.0 or later");
		cmd.setTokenTypeKey("am:dt-blackberry");
		execute("jdoe", cmd);
		assertEquals("x-rimdevice000200000001.sdtid", cmd.getFileName());
		// The content bytes are turned into a String with the platform default charset before the
		// serial-number element is searched for.
		assertTrue(new String(cmd.getFileContent()).contains("<SN>000200000001</SN>"));
	}

	@Test
	public void unlockClearsTheLockoutFlag() throws Exception {
		UnLockUserAccountCommand cmd = new UnLockUserAccountCommand();
		cmd.setPrincipalGuid("ims:bwhite");
		cmd.setIdentitySourceGuid("ims:is-internal");
		execute("admin", cmd);
		assertFalse(((PrincipalAdministration) ModuleContext.bean("PrincipalAdministration")).lookup(GUID.parse("ims:bwhite")).isLockoutFlag());
	}

	@Test
	public void anonymousCallersAreRefused() throws Exception {
		ClearBadTokenCountCommand clear = new ClearBadTokenCountCommand();
		clear.setPrincipalGuid("ims:jdoe");
		GetSystemGenPasswordsCommand passwords = new GetSystemGenPasswordsCommand();
		passwords.setSecurityDomain("ims:sd-sales");
		GetTokenSeedFileCommand file = new GetTokenSeedFileCommand();
		file.setFileID("am:file-jdoe-desktop");
		file.setPluginModuleName("PC Software Token V3.0 or later");
		UnLockUserAccountCommand unlock = new UnLockUserAccountCommand();
		unlock.setPrincipalGuid("ims:bwhite");
		unlock.setIdentitySourceGuid("ims:is-internal");
		for (TargetableCommand cmd : new TargetableCommand[] { clear, passwords, file, unlock }) {
			try {
				execute(null, cmd);
				// fail throws AssertionError, which the catch below does not take, so a command
				// that runs through is reported by its class name; any exception other than
				// InsufficientPrivilegeException also escapes and errors the test.
				fail(cmd.getClass().getSimpleName());
			} catch (InsufficientPrivilegeException e) {
				assertEquals("INSUFFICIENT_PRIVILEGE", e.getMessageKey());
			}
		}
	}
}
