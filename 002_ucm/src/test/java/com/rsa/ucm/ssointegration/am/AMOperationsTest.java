/*
 * Runs the AM token and on-demand tokencode self-service operations through the manager and checks
 * token state afterwards. The tests rely on users and tokens already in the store, for example the
 * serials 000100000001 to 000100000007. request builds a request from alternating name and value
 * arguments, with the creator GUID formed as "ims:" plus the login. run validates and processes a
 * request under that user, while refusal runs validation only and returns the key. Activation
 * requests carry REQUEST_DATA, a nested request built with the same helper that stands for the
 * earlier token request. Where validation refuses on a licence check, the test calls
 * processRequest alone.
 */
package com.rsa.ucm.ssointegration.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.Tokencodes;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.ims.admin.Modification;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.am.GetTokenSeedFileCommand;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import org.junit.Test;

/**
 * The AM self-service operations through the manager, in the module loaded
 * without its licence bean file; where the active-user licence check stands
 * in a validator's way, the adapter is run behind it.
 */
public class AMOperationsTest {

	static UCMRequest request(String sso, String user, Object... nameValues) throws Exception {
		UCMRequest r = new UCMRequest();
		r.setSelfServiceOperationID(sso);
		r.setCreatedByGuid(GUID.parse("ims:" + user));
		r.setSecurityDomainIDGuid(GUID.parse("ims:sd-sales"));
		r.setIdentitySourceIDGuid(GUID.parse("ims:is-internal"));
		// Integer division drops an unpaired last argument: five arguments give two attributes.
		UCMAttribute[] a = new UCMAttribute[nameValues.length / 2];
		for (int i = 0; i < a.length; i++) {
			// Even positions are cast to String names. Odd positions may be any object, including
			// a nested UCMRequest or a Date.
			a[i] = new UCMAttribute((String) nameValues[2 * i], nameValues[2 * i + 1]);
		}
		r.setAttribute(a);
		return r;
	}

	static SelfServiceOperationsManager manager() {
		return (SelfServiceOperationsManager) ModuleContext.bean("SelfServiceOperationsManager");
	}

	/** Validates and processes the request as the user; gives what the adapter returned. */
	static UCMRequest run(String user, final UCMRequest r) throws Exception {
		// Unlike the other self-service test, this helper has no anonymous path: every request
		// runs under a login.
		return (UCMRequest) ModuleContext.as(user, new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				manager().validateRequest(r);
				return manager().processRequest(r);
			}
		});
	}

	/** The key the validation refuses the request with. */
	static String refusal(String user, final UCMRequest r) throws Exception {
		// Only validation runs, so a passing call changes nothing.
		try {
			ModuleContext.as(user, new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					manager().validateRequest(r);
					return null;
				}
			});
		} catch (LocalizableException e) {
			return e.getMessageKey();
		}
		// fail throws, so the return after it only satisfies the compiler.
		fail("validation passed");
		return null;
	}

	static Token token(String serial) throws Exception {
		return ((TokenAdministration) ModuleContext.bean("TokenAdministration")).lookupBySerialNumber(serial);
	}

	static String modified(UCMRequest r, String name) {
		// Returns the value of the first modification with the name, or null when there is none. A
		// null modification array would throw.
		for (Modification m : r.getModification()) {
			if (m.getName().equals(name)) {
				return (String) m.getValue();
			}
		}
		return null;
	}

	static String attribute(UCMRequest r, String name) {
		String v = null;
		// Keeps the last matching attribute, because the loop does not stop at a match. A null
		// value becomes the text "null".
		for (UCMAttribute a : r.getAttribute()) {
			v = a.getName().equals(name) ? String.valueOf(a.getValue()) : v;
		}
		return v;
	}

	@Test
	public void hardwareTokenRequestAssignsTheTokenAndActivationEnablesIt() throws Exception {
		// The serial is sent without leading zeros. The token is then found under the 12-digit
		// zero-padded form.
		UCMRequest done = run("cgreen", request("HWTKN", "cgreen", "TOKEN_TYPE_KEY", "am:tt-sid700", "TOKEN_CATEGORY", "hardware",
				"TOKEN_ASSIGNMENT_METHOD", "DISTRIBUTOR_ASSIGNMENT", "TOKEN_SERIAL_NUMBER", "100000005"));
		Token t = token("000100000005");
		assertEquals(GUID.parse("ims:cgreen"), t.getPrincipalId());
		// Assignment alone leaves the token disabled and in new PIN mode until activation.
		assertFalse(t.isEnabled());
		assertTrue(t.isNewPinMode());
		String code = modified(done, "TOKEN_ACTIVATION_CODE");
		// Rebuilds the original request's data with the activation code the processing returned as
		// a modification.
		UCMRequest original = request("HWTKN", "cgreen", "TOKEN_SERIAL_NUMBER", "000100000005", "TOKEN_ACTIVATION_CODE", code,
				"IS_ACTIVATED", "0", "TOKEN_TYPE_KEY", "am:tt-sid700", "IS_ASSIGNED_TOKEN", "1", "authentication_Method", "PASSCODE");
		// Prefixing "x" makes the code wrong, so validation refuses the request.
		assertEquals("INCORRECT_ACTIVATION_CODE", refusal("cgreen", request("ACTTKN", "cgreen", "TOKEN_SERIAL_NUMBER", "000100000005",
				"REQUEST_ID", "R1", "TOKEN_ACTIVATION_CODE", "x" + code, "REQUEST_DATA", original)));
		run("cgreen", request("ACTTKN", "cgreen", "TOKEN_SERIAL_NUMBER", "000100000005", "REQUEST_ID", "R1",
				"TOKEN_ACTIVATION_CODE", code, "REQUEST_DATA", original));
		assertTrue(token("000100000005").isEnabled());
	}

	@Test
	public void thirdPartyActivationEndsAtTheUserLimitAndTheAdapterAssignsAndEnables() throws Exception {
		UCMRequest original = request("HWTKN", "dgray", "TOKEN_ACTIVATION_CODE", "k3y", "IS_ACTIVATED", "0",
				"TOKEN_TYPE_KEY", "am:tt-sid700", "IS_ASSIGNED_TOKEN", "0", "authentication_Method", "TOKENCODE");
		final UCMRequest activate = request("ACTTKN", "dgray", "TOKEN_SERIAL_NUMBER", "000100000007", "REQUEST_ID", "R2",
				"TOKEN_ACTIVATION_CODE", "k3y", "REQUEST_DATA", original);
		// Validation stops at the active-user licence check, so the adapter runs through
		// processRequest alone under the same user.
		assertEquals("TOKEN_LICENSE_VIOLATION", refusal("dgray", activate));
		ModuleContext.as("dgray", new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				return manager().processRequest(activate);
			}
		});
		Token t = token("000100000007");
		assertEquals(GUID.parse("ims:dgray"), t.getPrincipalId());
		assertTrue(t.isEnabled());
		assertEquals(1, t.getPinType());
	}

	@Test
	public void softwareTokenRequestsIssueASeedFileOrACtkipActivationCode() throws Exception {
		// A desktop software token with a seed file password returns the serial, file ID and
		// plugin name as modifications.
		UCMRequest file = run("dgray", request("SWTKN", "dgray", "TOKEN_TYPE_KEY", "am:dt-desktop", "TOKEN_CATEGORY", "software",
				"TOKEN_SEED_FILE_PASSWORD", "s33d"));
		String serial = modified(file, "TOKEN_SERIAL_NUMBER");
		assertEquals(GUID.parse("ims:dgray"), token(serial).getPrincipalId());
		final GetTokenSeedFileCommand cmd = new GetTokenSeedFileCommand();
		cmd.setFileID(modified(file, "SEED_FILE_ID"));
		cmd.setPluginModuleName(modified(file, "SW_TOKEN_PLUGIN_MODULE_NAME"));
		// The seed file command runs as the token's owner.
		ModuleContext.as("dgray", new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				cmd.execute();
				return null;
			}
		});
		assertEquals(serial + ".sdtid", cmd.getFileName());
		assertTrue(new String(cmd.getFileContent()).contains("<PasswordProtected>true</PasswordProtected>"));

		// A different software token type with a PIN and a policy gives a CTKIP-capable token that
		// is already enabled with that PIN.
		UCMRequest ctkip = run("cgreen", request("SWTKN", "cgreen", "TOKEN_TYPE_KEY", "am:dt-iphone", "TOKEN_CATEGORY", "software",
				"TOKEN_PIN", "4826", "TOKEN_POLICY_GUID", "am:tp-default"));
		Token t = token(modified(ctkip, "TOKEN_SERIAL_NUMBER"));
		assertTrue(t.isCtkipCapable() && t.isEnabled());
		assertEquals("4826", t.getPin());
	}

	@Test
	public void tokenRequestRefusals() throws Exception {
		// Each refusal changes one thing: a token type that is not allowed, a user already at the
		// token limit, a missing seed password, a PIN with a leading zero, and a PIN the policy
		// disallows.
		assertEquals("TOKEN_NOT_ALLOWED", refusal("cgreen", request("HWTKN", "cgreen", "TOKEN_TYPE_KEY", "am:tt-sid800",
				"TOKEN_CATEGORY", "hardware")));
		assertEquals("MAXIMUM_USEABLE_TOKENS", refusal("jdoe", request("HWTKN", "jdoe", "TOKEN_TYPE_KEY", "am:tt-sid700",
				"TOKEN_CATEGORY", "hardware")));
		assertEquals("SEED_FILE_PASSWORD_REQUIRED", refusal("cgreen", request("SWTKN", "cgreen", "TOKEN_TYPE_KEY", "am:dt-desktop",
				"TOKEN_CATEGORY", "software")));
		assertEquals("ADDED_PIN_LEADING_ZERO", refusal("cgreen", request("SWTKN", "cgreen", "TOKEN_TYPE_KEY", "am:dt-iphone",
				"TOKEN_CATEGORY", "software", "TOKEN_PIN", "0826")));
		assertEquals("POLICY_VIOLATION_PIN_DISALLOWED", refusal("cgreen", request("SWTKN", "cgreen", "TOKEN_TYPE_KEY", "am:dt-iphone",
				"TOKEN_CATEGORY", "software", "TOKEN_PIN", "1234")));
	}

	@Test
	public void replacementTokenTakesTheOwnerAndItsActivationEnablesIt() throws Exception {
		// The first refusal comes from asking to replace a token the user does not own. The second
		// comes from a renewal request for a token that was not replaced.
		assertEquals("TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL", refusal("jdoe", request("HWREPLOBRTKN", "jdoe", "OLD_TOKEN_SERIAL_NUMBER",
				"000100000003", "TOKEN_REPLACEMENT_MODE", "TOKEN_LOST", "TOKEN_TYPE_KEY", "am:tt-sid700", "TOKEN_CATEGORY", "hardware")));
		assertEquals("TOKEN_NOT_REPLACED", refusal("asmith", request("HWREPEXPTKN", "asmith", "OLD_TOKEN_SERIAL_NUMBER",
				"000100000003", "TOKEN_REPLACEMENT_MODE", "TOKEN_RENEWAL", "TOKEN_TYPE_KEY", "am:tt-sid700", "TOKEN_CATEGORY", "hardware")));
		// The test expects the new token to take over the owner, record the old serial, and give
		// the old token replacement mode 1.
		run("asmith", request("HWREPLOBRTKN", "asmith", "OLD_TOKEN_SERIAL_NUMBER", "000100000003", "TOKEN_REPLACEMENT_MODE",
				"TOKEN_LOST", "TOKEN_TYPE_KEY", "am:tt-sid700", "TOKEN_CATEGORY", "hardware", "TOKEN_ASSIGNMENT_METHOD",
				"DISTRIBUTOR_ASSIGNMENT", "TOKEN_SERIAL_NUMBER", "000100000006"));
		Token replacement = token("000100000006");
		assertEquals(GUID.parse("ims:asmith"), replacement.getPrincipalId());
		assertEquals("000100000003", replacement.getReplaceTknSN());
		assertEquals(1, token("000100000003").getReplacementMode());
		UCMRequest original = request("HWREPLOBRTKN", "asmith", "TOKEN_SERIAL_NUMBER", "000100000006", "OLD_TOKEN_SERIAL_NUMBER",
				"000100000003", "TOKEN_ACTIVATION_CODE", "r3pl", "TOKEN_TYPE_KEY", "am:tt-sid700", "IS_ASSIGNED_TOKEN", "1",
				"authentication_Method", "PASSCODE");
		run("asmith", request("ACTREPTKN", "asmith", "TOKEN_SERIAL_NUMBER", "000100000006", "REQUEST_ID", "R3",
				"TOKEN_ACTIVATION_CODE", "r3pl", "REQUEST_DATA", original));
		assertTrue(token("000100000006").isEnabled());
	}

	@Test
	public void changePinSetsAPinThePolicyAcceptsAndRefusesItsReuse() throws Exception {
		// Refusals come from a PIN the policy disallows, then a two-digit PIN, before a valid PIN
		// is set.
		assertEquals("AUTHN_PASSWORD_DISALLOWED", refusal("jdoe", request("CHGTKNPIN", "jdoe", "TOKEN_SERIAL_NUMBER", "000100000002",
				"TOKEN_PIN", "1111")));
		assertEquals("AUTHN_PASSWORD_INVALID_LENGTH", refusal("jdoe", request("CHGTKNPIN", "jdoe", "TOKEN_SERIAL_NUMBER",
				"000100000002", "TOKEN_PIN", "58")));
		run("jdoe", request("CHGTKNPIN", "jdoe", "TOKEN_SERIAL_NUMBER", "000100000002", "TOKEN_PIN", "5824"));
		assertEquals("5824", token("000100000002").getPin());
		// A wrong OLD_TOKEN_PIN is refused. Reusing the current PIN as the new one is refused as
		// reuse.
		assertEquals("TOKEN_PIN_INCORRECT", refusal("jdoe", request("CHGTKNPIN", "jdoe", "TOKEN_SERIAL_NUMBER", "000100000002",
				"OLD_TOKEN_PIN", "9999", "TOKEN_PIN", "6935")));
		assertEquals("AUTHN_PASSWORD_CANNOT_REUSE", refusal("jdoe", request("CHGTKNPIN", "jdoe", "TOKEN_SERIAL_NUMBER",
				"000100000002", "OLD_TOKEN_PIN", "5824", "TOKEN_PIN", "5824")));
	}

	@Test
	public void resetPinSetsAGeneratedPin() throws Exception {
		// Without OLD_TOKEN_PIN the reset is refused. With it, the generated PIN of 4 to 8 digits
		// comes back as an attribute and leaves new PIN mode off.
		assertEquals("TOKEN_PIN_NOT_PROVIDED", refusal("jdoe", request("RESTKNPIN", "jdoe", "TOKEN_SERIAL_NUMBER", "000100000001")));
		UCMRequest done = run("jdoe", request("RESTKNPIN", "jdoe", "TOKEN_SERIAL_NUMBER", "000100000001", "OLD_TOKEN_PIN", "2468"));
		Token t = token("000100000001");
		assertEquals(attribute(done, "TOKEN_PIN"), t.getPin());
		assertTrue(t.getPin().matches("[0-9]{4,8}"));
		assertFalse(t.isNewPinMode());
	}

	@Test
	public void resyncTakesTwoConsecutiveCodesOfTheUsersToken() throws Exception {
		Date now = new Date();
		// The codes for 300000 and 360000 ms ahead are consecutive minute codes of the same token.
		// The test passes if processing does not throw.
		String first = Tokencodes.at(token("000100000004"), new Date(now.getTime() + 5 * 60000));
		String second = Tokencodes.at(token("000100000004"), new Date(now.getTime() + 6 * 60000));
		// The user does not own this token, so the resync is refused.
		assertEquals("TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL", refusal("jdoe", request("RESYNCTKN", "jdoe", "TOKEN_SERIAL_NUMBER",
				"000100000004")));
		run("asmith", request("RESYNCTKN", "asmith", "TOKEN_SERIAL_NUMBER", "000100000004", "FIRST_TOKEN_CODE", first,
				"SECOND_TOKEN_CODE", second, "SUBMISSION_TIME", now));
	}

	@Test
	public void emergencyAccessGivesTheTokenAFixedCode() throws Exception {
		// Temporary loss marks the token lost with lost mode 2, a fixed code equal to the one
		// returned, and an expiry.
		UCMRequest done = run("asmith", request("EAMPLATKN", "asmith", "TOKEN_SERIAL_NUMBER", "000100000004",
				"TOKEN_LOST_MODE", "TOKEN_TEMPORARY_LOST"));
		Token t = token("000100000004");
		assertTrue(t.isTokenLost());
		assertEquals(2, t.getLostMode());
		assertEquals(attribute(done, "TOKEN_EMERGENCY_ACCESS_CODE"), t.getTemporaryFixedTokencode());
		assertNotNull(t.getEaExpiration());
		assertEquals("61803398", attribute(run("jdoe", request("EAMPLATKN", "jdoe", "TOKEN_SERIAL_NUMBER", "000100000001",
				"TOKEN_LOST_MODE", "TOKEN_PERMANENTLY_LOST")), "TOKEN_EMERGENCY_ACCESS_CODE")); // valid offline data: its code stays
	}

	@Test
	public void onDemandTokencodeIsEnabledUpdatedAndItsPinChanged() throws Exception {
		SMSAuthenticatorAdministration sms = (SMSAuthenticatorAdministration) ModuleContext.bean("SMSAuthenticatorAdministration");
		// Refused first for a user who already has the feature enabled, then for an unknown
		// delivery method.
		assertEquals("SMS_ALREADY_ENABLED", refusal("asmith", request("SMSTKN", "asmith", "SMS_DELIVERY_METHOD", "SMTP")));
		assertEquals("SMS_INVALID_DELIVERY_MECHANISM", refusal("cgreen", request("SMSTKN", "cgreen", "SMS_DELIVERY_METHOD", "FAX")));
		// Enabling with SMTP and a permanent PIN stores the PIN and takes the destination from the
		// user's email address.
		run("cgreen", request("SMSTKN", "cgreen", "SMS_DELIVERY_METHOD", "SMTP", "SMS_PIN_INDICATOR", "SET_PERM_PIN",
				"TOKEN_PIN", "4826"));
		SMSAuthenticator a = sms.lookupSMSAuthenticator(GUID.parse("ims:cgreen"));
		assertEquals("4826", a.getPin());
		assertEquals("cgreen@example.com", a.getSMTPDestination().getValue());
		run("cgreen", request("UPDSMSTKN", "cgreen", "SMS_DELIVERY_METHOD", "SMS", "SMS_DESTINATION_ADDRESS", "+15550100"));
		assertEquals("+15550100", sms.lookupSMSAuthenticator(GUID.parse("ims:cgreen")).getSMSDestination().getValue());
		// A wrong old PIN is refused, and a null new PIN is refused as not set, before a valid
		// change goes through.
		assertEquals("TOKEN_PIN_INCORRECT", refusal("asmith", request("CHGSMSPIN", "asmith", "OLD_TOKEN_PIN", "1111",
				"TOKEN_PIN", "7391")));
		assertEquals("SMS_PIN_NOT_SET", refusal("asmith", request("CHGSMSPIN", "asmith", "OLD_TOKEN_PIN", "8642", "TOKEN_PIN", null)));
		run("asmith", request("CHGSMSPIN", "asmith", "OLD_TOKEN_PIN", "8642", "TOKEN_PIN", "7391"));
		assertEquals("7391", sms.lookupSMSAuthenticator(GUID.parse("ims:asmith")).getPin());
		// Enabled without a PIN, the user can still be refused a two-digit PIN by the policy.
		run("bwilson", request("SMSTKN", "bwilson", "SMS_DELIVERY_METHOD", "SMTP")); // no PIN yet: the new one meets the policy too
		assertEquals("AUTHN_PASSWORD_INVALID_LENGTH", refusal("bwilson", request("CHGSMSPIN", "bwilson", "TOKEN_PIN", "12")));
	}
}
