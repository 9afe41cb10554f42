/*
 * Runs the self-service enrolment, password change, attribute update and group change operations
 * through the manager and checks the stored principal afterwards. Class setup merges rows into the
 * UCM identity source, security domain and group tables, so the source and domain that every
 * request names are enabled before any test runs. The run helper validates and then processes each
 * request under a login or the anonymous subject. The refused helper expects a
 * LocalizableException with a given message key. Each test creates its own principal under a login
 * no other test uses.
 */
package com.rsa.ucm.internal.ssointegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.host.HostStore;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import javax.sql.DataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The four user operations run through the manager as the requests' code runs
 * them (validation, then processing), behind the licence check.
 */
public class SelfServiceOperationsTest {

	/**
	 * Parsed into the identity source and domain GUIDs of every request and every created user;
	 * the part after the prefix matches the rows merged in setup.
	 */
	private static final String IS = "ims:is-internal";
	private static final String SD = "ims:sd-sales";

	/** UCM enables the internal identity source, the Sales domain and the VPN group (not SalesStaff). */
	@BeforeClass
	public static void enable() {
		JdbcTemplate db = new JdbcTemplate((DataSource) ModuleContext.bean("DataSource"));
		// MERGE ... KEY inserts the row or updates the one with the same key, so running setup
		// again does not fail on a duplicate key.
		db.update("MERGE INTO UCM_IDENTITY_SOURCE KEY (IDENTITY_SOURCE_ID) VALUES ('is-internal','realm-system','1','Internal')");
		db.update("MERGE INTO UCM_SEC_DOMAIN KEY (SEC_DOMAIN_ID) VALUES ('sd-sales','realm-system','1','Sales')");
		// This is the only UCM group row the setup adds. The group test's refusal for
		// "ims:grp-sales" depends on that group having no row here.
		db.update("MERGE INTO UCM_GROUP KEY (GROUP_ID) VALUES ('grp-vpn','sd-sales','is-internal','1','VPN','0')");
	}

	@Test
	public void enrolsANewUserWithAttributesPasswordAndGroup() throws Exception {
		// The request has no creator GUID because the user does not exist yet. run with a null
		// login processes it as the anonymous subject.
		UCMRequest req = request("ENR", null, attr("LOGINUID", 1, "enrolled1"), attr("LAST_NAME", 1, "Enrolled"),
				attr("EMAIL", 1, "enrolled1@example.com"), attr("PASSWORD", 1, "Welcome12"), attr("City", 2, "Paris"),
				attr("USER_GROUP", 0, "ims:grp-vpn"));
		// The test expects processRequest to return the request with createdByGuid set to the new
		// principal.
		GUID created = run(null, req).getCreatedByGuid();

		Principal p = admin().trustedLookup(created);
		assertEquals("enrolled1", p.getUserID());
		// The assertion expects City, the one extended attribute sent, to be stored first among
		// the principal's attributes.
		assertEquals("City", p.getAttributes()[0].getName());
		// The password is compared through the handler's hash, not read back as text.
		assertTrue(handler().hashAndCompare("Welcome12", p.getPassword(), null));
		// vpnMembers looks the group up by the name "VPNUsers", so this assertion assumes that the
		// host group behind "ims:grp-vpn" has that name.
		assertTrue(vpnMembers().contains(created));
	}

	@Test
	public void changesOnesPassword() throws Exception {
		GUID user = newUser("pwduser1");
		// The request runs as the user itself. The old password must match the "Start1234" set by
		// newUser.
		run("pwduser1", request("UPDPWD", user, attr("OLD_PASSWORD", 1, "Start1234"), attr("PASSWORD", 1, "Changed99")));
		assertTrue(handler().hashAndCompare("Changed99", admin().trustedLookup(user).getPassword(), null));
	}

	@Test
	public void updatesOnesAttributes() throws Exception {
		GUID user = newUser("attuser1");
		UCMRequest req = request("UPDATT", user);
		// One request carries two modifications, a core name field and an extended attribute, and
		// both must be applied.
		req.setModification(new Modification[] { new Modification(2, "FIRST_NAME", "Renamed"), new Modification(1, "City", "Oslo") });
		run("attuser1", req);

		Principal p = admin().trustedLookup(user);
		assertEquals("Renamed", p.getFirstName());
		assertEquals("Oslo", p.getAttributes()[0].getValues()[0]);
	}

	@Test
	public void enrolmentRefusals() throws Exception {
		// LOGINUID is missing, so the request is refused with that key even though a last name and
		// a password are present.
		refused("PRINCIPAL_LOGINUID_REQUIRED", null, request("ENR", null, attr("LAST_NAME", 1, "X"), attr("PASSWORD", 1, "Welcome12")));
		UCMRequest stored = request("ENR", null, attr("LOGINUID", 1, "jdoe"), attr("LAST_NAME", 1, "Doe"));
		// The login "jdoe" already exists in the realm, so this enrolment is refused as a
		// duplicate.
		stored.setRequestID("REQ-DUP");
		refused("PRINCIPAL_USERID_EXISTS_IN_REALM", null, stored);
		// "Ab1" is 3 characters, too short for the password policy.
		refused("PASSWORD_POLICY_MIN_LENGTH", null, request("ENR", null, attr("LOGINUID", 1, "shortpw"), attr("LAST_NAME", 1, "X"),
				attr("PASSWORD", 1, "Ab1")));
		UCMRequest ldap = request("ENR", null, attr("LOGINUID", 1, "ldapuser"), attr("LAST_NAME", 1, "X"), attr("PASSWORD", 1, "Welcome12"));
		// "is-ldap" has no UCM_IDENTITY_SOURCE row, so the identity source check refuses the
		// request.
		ldap.setIdentitySourceIDGuid(GUID.parse("ims:is-ldap"));
		refused("IDENTITY_SOURCE_NOT_CONFIGURED", null, ldap);
		UCMRequest realm = request("ENR", null, attr("LOGINUID", 1, "realmuser"), attr("LAST_NAME", 1, "X"), attr("PASSWORD", 1, "Welcome12"));
		// A realm GUID put in the domain slot does not match the one configured domain,
		// "sd-sales".
		realm.setSecurityDomainIDGuid(GUID.parse("ims:realm-system"));
		refused("SECURITY_DOMAIN_NOT_CONFIGURED", null, realm);
	}

	@Test
	public void passwordChecksOldPasswordPolicyAndHistory() throws Exception {
		GUID user = newUser("pwduser2");
		// The old password does not match the one newUser set.
		refused("INVALID_OLD_PASSWORD", "pwduser2", request("UPDPWD", user, attr("OLD_PASSWORD", 1, "Wrong1234"), attr("PASSWORD", 1, "Changed99")));
		// The new password has no digit, so the numeric-character rule refuses it.
		refused("PASSWORD_POLICY_MIN_NUMERIC", "pwduser2", request("UPDPWD", user, attr("OLD_PASSWORD", 1, "Start1234"), attr("PASSWORD", 1, "NoDigitsHere")));
		// A new password equal to the current one is refused as in history, so the history counts
		// the current password.
		refused("PASSWORD_POLICY_IN_HISTORY", "pwduser2", request("UPDPWD", user, attr("OLD_PASSWORD", 1, "Start1234"), attr("PASSWORD", 1, "Start1234")));
		// attr wraps null as a one-element array holding null. The empty value must then give the
		// "required" key.
		refused("PRINCIPAL_PASSWORD_REQUIRED", "pwduser2", request("UPDPWD", user, attr("OLD_PASSWORD", 1, "Start1234"), attr("PASSWORD", 1, null)));
	}

	@Test
	public void onlyAttributesTheIdentitySourceLetsChange() throws Exception {
		GUID user = newUser("attuser2");
		UCMRequest readOnly = request("UPDATT", user);
		// EmployeeNumber is expected to be read-only in this identity source.
		readOnly.setModification(new Modification[] { new Modification(2, "EmployeeNumber", "42") });
		refused("PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE", "attuser2", readOnly);
		UCMRequest unknown = request("UPDATT", user);
		unknown.setModification(new Modification[] { new Modification(2, "Nickname", "Bob") });
		// Nickname has no attribute definition at all.
		refused("ATTRIBUTE_DEFINITION_NOT_FOUND", "attuser2", unknown);
		UCMRequest password = request("UPDATT", user);
		password.setModification(new Modification[] { new Modification(2, "PASSWORD", "Start1234") });
		// A PASSWORD change sent as an attribute update still goes through the password history
		// check.
		refused("PASSWORD_POLICY_IN_HISTORY", "attuser2", password);
	}

	@Test
	public void onlyUCMGroupsOfTheIdentitySource() throws Exception {
		GUID user = newUser("grpuser2");
		// grp-sales has no UCM_GROUP row from setup, so it is refused as not found.
		refused("USER_GROUP_NOT_FOUND", "grpuser2", request("UPDGRP", user, attr("USER_GROUP", 0, "ims:grp-sales")));
	}

	@Test
	public void authenticationAdviceRefusesRequestsForAnotherUser() throws Exception {
		GUID other = newUser("victim1");
		// A different logged-in user is refused, the anonymous subject is refused, and "admin"
		// succeeds. The change only counts when the membership shows up afterwards.
		refused("ACCESS_DENIED", "jdoe", request("UPDGRP", other, attr("USER_GROUP", 0, "ims:grp-vpn")));
		refused("ACCESS_DENIED", null, request("UPDGRP", other, attr("USER_GROUP", 0, "ims:grp-vpn")));
		run("admin", request("UPDGRP", other, attr("USER_GROUP", 0, "ims:grp-vpn")));
		assertTrue(vpnMembers().contains(other));
	}

	@Test
	public void provisioningLicenceAdviceRefuses() throws Throwable {
		UCMProvisioningLicenseAdvice advice = (UCMProvisioningLicenseAdvice) ModuleContext.bean("UCMProvisioningLicenseAdvice");
		try {
			// Calls the advice directly, with the validator method, its single request argument
			// and the validator bean as target, so only the licence check runs.
			advice.before(Validator.class.getMethod("validateRequest", UCMRequest.class), new Object[] { request("UPDGRP", null) },
					ModuleContext.bean("ChangeUserGroupMembershipValidator"));
			// fail throws an AssertionError, which is not a LicenseException, so it escapes the
			// catch and fails the test.
			fail("the licence service refuses");
		} catch (LicenseException e) {
			assertEquals("UCM_LICENSE_FEATURE_NOT_LICENSED", e.getMessageKey());
		}
	}

	/** Validates then processes the request as the user (anonymous when null). */
	private static UCMRequest run(String login, final UCMRequest req) throws Exception {
		// The action validates first, so a refusal leaves processRequest unrun.
		final SelfServiceOperationsManager manager = (SelfServiceOperationsManager) ModuleContext.bean("SelfServiceOperationsManager");
		PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				manager.validateRequest(req);
				return manager.processRequest(req);
			}
		};
		ModuleContext.get();
		// A null login runs under the anonymous subject. Any other login runs through
		// ModuleContext.as. The result is the request that processRequest returned.
		return (UCMRequest) (login == null ? SecurityContext.doAs(SecurityContext.getAnonymousSubject(), action) : ModuleContext.as(login, action));
	}

	private static void refused(String key, String login, UCMRequest req) throws Exception {
		try {
			// Only a LocalizableException counts as a refusal. Any other exception, and fail's
			// AssertionError, propagate.
			run(login, req);
			fail("refused with " + key);
		} catch (LocalizableException e) {
			assertEquals(key, e.getMessageKey());
		}
	}

	/**
	 * Stamps the creation time with the current time and fills the fixed identity source and
	 * domain. With no attributes, the varargs give an empty array.
	 */
	private static UCMRequest request(String sso, GUID user, UCMAttribute... attributes) throws Exception {
		UCMRequest req = new UCMRequest();
		req.setSelfServiceOperationID(sso);
		req.setCreatedByGuid(user);
		req.setCreatedOn(new Date());
		req.setIdentitySourceIDGuid(GUID.parse(IS));
		req.setSecurityDomainIDGuid(GUID.parse(SD));
		req.setAttribute(attributes);
		return req;
	}

	private static UCMAttribute attr(String name, int type, Object value) {
		return new UCMAttribute(name, type, new Object[] { value });
	}

	/** A user of its own for the test, password "Start1234". */
	private static GUID newUser(String userID) throws Exception {
		// The last name is set to the login because the directory needs one. The principal is
		// added under the test domain and identity source, and the returned GUID becomes the
		// request's creator.
		Principal p = new Principal();
		p.setUserID(userID);
		p.setLastName(userID);
		p.setPassword("Start1234");
		return admin().add(GUID.parse(SD), GUID.parse(IS), p);
	}

	private static java.util.List<GUID> vpnMembers() {
		// Scans all host groups by name and returns null when none matches, so a missing group
		// makes the caller's contains throw a NullPointerException.
		for (com.rsa.ims.admin.Group g : HostStore.getInstance().getGroups()) {
			if (g.getName().equals("VPNUsers")) {
				return g.getMembers();
			}
		}
		return null;
	}

	private static PrincipalAdministration admin() {
		return (PrincipalAdministration) ModuleContext.bean("PrincipalAdministration");
	}

	private static PasswordHandler handler() {
		return (PasswordHandler) ModuleContext.bean("PasswordHandler");
	}
}
