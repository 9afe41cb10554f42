/*
 * Validates a user enrollment request before it is acted on. validateRequest builds a Principal
 * from the request's attributes and modifications, then checks the fields that are required. It
 * then checks the identity source and security domain, the password policy, duplicate user IDs,
 * the requested groups and the approver's scope over those groups. Each call fetches the admin
 * services from ComponentUtils into fields that the private helpers read. validateIdentitySource
 * sets ucmConfig, which validateSecurityDomain and the group lookup rely on, so that order must
 * hold. setValidator and setProxy must be called first, and setConfigurationService enables the
 * multiple-principal setting.
 */
package com.rsa.ucm.ssointegration.ims.validator;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.common.IMSDomainObjectUtil;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Validation class for validating the enroll user request.
 * 
 * @see com.rsa.ucm.ssointegration.Validator
 */

public class EnrollUserValidator implements Validator {
	/**
	 * Injected through setValidator and consulted only for new users, never when EXISTING_USER is
	 * present.
	 */
	private CoreValidator validator;

	/**
	 * When this stays null, isMultiplePrincipalAccrossSourcesAllowed returns false without reading
	 * any configuration.
	 */
	private ConfigurationService configurationService;

	/**
	 * Created in setConfigurationService and handed to getConfiguration by
	 * PrivilegedExceptionActionImpl; it is null until that setter runs.
	 */
	private ConfigurationBuilder configBuilder = null;

	/**
	 * Reassigned from ComponentUtils on each validateRequest call before the identity source and
	 * security domain checks use it.
	 */
	private SecurityDomainAdministration securityDomainAdmin;

	private IdentitySourceAdministration idsrcAdmin;

	/**
	 * Looked up on each validateRequest call and then used for all the principal existence and UID
	 * searches.
	 */
	private PrincipalAdministration principalAdmin = null;

	/**
	 * Assigned inside validateIdentitySource, so validateSecurityDomain and the group lookup in
	 * validateRequest only work after that call.
	 */
	private UCMConfiguration ucmConfig;

	/**
	 * Looked up per request and used by validatePassword to evaluate the password policy for new
	 * users.
	 */
	private PasswordValidator pEval = null;

	/**
	 * Supplies the Subject for every privileged action, including the one in the configuration
	 * builder.
	 */
	private IMSProxy proxy;

	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(EnrollUserValidator.class);

	/**
	 * Validates the request by fetching data against each attribute in the
	 * request.
	 * 
	 * @param request -
	 *            UCMRequest to be validated.
	 * @throws InvalidArgumentException -
	 *             if failed to validate request.
	 */
	public void validateRequest(UCMRequest request)
			throws InvalidArgumentException {
		UCMAttribute[] reqAttributes = request.getAttribute();
		Modification[] modifications = request.getModification();
		// The request is rejected only when both sources are absent or empty; for example, no
		// attributes but one modification is enough to continue.
		if (((reqAttributes == null || reqAttributes.length < 1))
				&& (modifications == null || modifications.length < 1)) {
			throw new InvalidArgumentException(
					"User enrollment requires a non-empty attributes set",
					"ATRRIBUTES_NOT_SET");
		}
		// Collects type-2 attributes as IMS Attributes, which become the principal's extended
		// attributes once parsing finishes.
		List list = new ArrayList();
		IdentitySource identitySource = null;
		GUID securityDomain = null;
		boolean existingUser = false;
		Principal aPrincipal = new Principal();
		String[] groups = null;
		String coreId = null;

		if (reqAttributes != null) {
			for (int i = 0; i < reqAttributes.length; i++) {

				UCMAttribute attribute = (UCMAttribute) reqAttributes[i];

				// Null entries in the attribute array are skipped silently.
				if (attribute != null) {

					// PRINCIPAL_GUID is captured whatever its type and still goes through the
					// switch below; coreId is only parsed on the existing-user path.
					if (attribute.getName().trim().equals("PRINCIPAL_GUID"))
						coreId = attribute.getValue().toString();
					// Type 1 fills core principal fields, and type 2 becomes an extended
					// attribute. Any other type is matched by name only, so USER_GROUP and
					// EXISTING_USER are recognised only outside types 1 and 2.
					switch (attribute.getType()) {
					case 1:
						populatePrincipalData(aPrincipal, attribute);
						break;
					case 2:
						com.rsa.ims.admin.Attribute ucmAttribute = new com.rsa.ims.admin.Attribute();
						ucmAttribute.setName(attribute.getName());
						ucmAttribute.setValues(attribute.getValues());
						list.add(ucmAttribute);
						break;
					default:
						if ("USER_GROUP".equals(attribute.getName())) {
							Object[] values = attribute.getValues();
							// A later USER_GROUP replaces an earlier one; each value must be a
							// String or the copy into String[] throws ArrayStoreException.
							groups = new String[values.length];
							System.arraycopy(values, 0, groups, 0,
									groups.length);
						} else if ("EXISTING_USER".equals(attribute.getName())) {
							// Only the presence of EXISTING_USER matters; its value is never read.
							existingUser = true;
						}
					}
				}
			}
		}

		// Modifications run after attributes, so a modification of LOGINUID, PASSWORD or a name
		// field overrides the same field set by an attribute.
		if (modifications != null) {
			for (int i = 0; i < modifications.length; i++) {
				UCMAttribute attrib = new UCMAttribute();

				attrib.setName((String) modifications[i].getName());

				attrib.setValues(modifications[i].getValues());

				// Every modification is passed here whatever its name; names populatePrincipalData
				// does not know are ignored.
				populatePrincipalData(aPrincipal, attrib);

				// A USER_GROUP modification replaces any group list taken from the attributes.
				if (modifications[i].getName().equals("USER_GROUP")) {
					Object[] values = modifications[i].getValues();
					groups = new String[values.length];
					System.arraycopy(values, 0, groups, 0, groups.length);
				}
			}
		}

		aPrincipal.setEnabled(true);
		// The principal's start date is the request's creation time, not the time of validation.
		aPrincipal.setStartDate(request.getCreatedOn());
		aPrincipal.setAttributes((Attribute[]) list
				.toArray(new Attribute[list.size()]));
		principalAdmin = (PrincipalAdministration) ComponentUtils
				.getBean("PrincipalAdministration");

		// For an existing user only its presence in the request's identity source is checked; name
		// and user ID checks are skipped.
		if (existingUser) {
			try {
				principalAdmin.trustedLookup(
						request.getIdentitySourceIDGuid(), GUID
								.parse(coreId));
			} catch (DataNotFoundException ex) {
				// A missing principal is reported as an invalid argument rather than a data error.
				throw new InvalidArgumentException(ex);
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException(
						"Identity source GUID can't be parsed.",
						"INVALID_IDENTITY_SRC_GUID");
			}
		} else {

			// validate the request of the supplied attributes
			validator.validate(aPrincipal);
			// These checks run after the core validator, so they apply even if that validator
			// accepts blank values.
			if (aPrincipal.getUserID() == null
					|| aPrincipal.getUserID().trim().equals("")) {
				throw new InvalidArgumentException(
						"UserID cannot be null or empty",
						"PRINCIPAL_LOGINUID_REQUIRED");
			}
			if (aPrincipal.getLastName() == null
					|| aPrincipal.getLastName().trim().equals("")) {
				throw new InvalidArgumentException(
						"Last Name cannot be null or empty",
						"PRINCIPAL_LASTNAME_REQUIRED");
			}

		}

		// These beans must be fetched before validateIdentitySource and validateSecurityDomain,
		// which read the fields.
		idsrcAdmin = (IdentitySourceAdministration) ComponentUtils
				.getBean("IdentitySourceAdministration");
		securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");
		pEval = (PasswordValidator) ComponentUtils
				.getBean("PolicyEvaluator");
		// validate the identity source
		identitySource = validateIdentitySource(request
				.getIdentitySourceIDGuid(), aPrincipal, existingUser);

		// The returned GUID is the root of the requested domain. The principal itself gets the
		// requested domain, while the root is used for listing identity sources and the realm
		// check.
		securityDomain = validateSecurityDomain(request
				.getSecurityDomainIDGuid(), identitySource, aPrincipal);
		// Setting the identity source here lets the existing-user search further down read it from
		// the principal.
		aPrincipal.setIdentitySource(identitySource.getGuid());

		// The password is examined only when the request has no request ID yet.
		if (request.getRequestID() == null) {
			if (isPasswordValidationRequired(aPrincipal, identitySource,
					existingUser)) {
				validatePassword(aPrincipal);
			}
		}

		IdentitySource[] allIdentitySources = null;
		Subject subject = null;
		try {
			// A failure to obtain the Subject is logged at ERROR level and rethrown as
			// SystemException.
			subject = proxy.getSubject();
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());

			}
			throw new SystemException(e);
		}
		try {
			// Lists the identity sources under the root domain as the proxy Subject; any failure
			// becomes a SystemException with a fixed message.
			allIdentitySources = (IdentitySource[]) SecurityContext.doAs(
					subject, new PrivilegedExceptionActionISImpl(securityDomain));
		} catch (Exception e){
			throw new SystemException(
					"Unexpected error while fetching all the identity sources");
		}
		if (!existingUser) {
			// Read once per request, before the loop, so every identity source is judged by the
			// same setting.
			boolean allowMultiple = isMultiplePrincipalAccrossSourcesAllowed(subject);

			for (int i = 0; i < allIdentitySources.length; i++) {
				// With multiples disallowed, every source in the realm is searched. A rejection
				// needs a non-blank request ID and a match whose root domain equals this one. For
				// example, request ID "R1" and a match in another source rooted at the same root
				// throws PRINCIPAL_USERID_EXISTS_IN_REALM.
				if (!allowMultiple) {
					// Multiple principals across sources are not allowed:
					// reject the userID if it already exists in any identity
					// source of the same realm.

					try {
						Principal[] existingPrincipalsWithSameLoginId = principalAdmin
								.trustedSearchByUID(aPrincipal.getUserID(),
										allIdentitySources[i].getGuid());
						if (existingPrincipalsWithSameLoginId.length > 0) {

							// With a null or blank request ID, existing matches do not cause
							// rejection here.
							if (request.getRequestID() != null
									&& request.getRequestID().trim().length() > 0) {
								for (int j = 0; j < existingPrincipalsWithSameLoginId.length; j++) {
									GUID rootSecurityDomain = securityDomainAdmin
											.getSecurityDomainRootId(new IMSGUID(
													existingPrincipalsWithSameLoginId[j]
															.getSecurityDomain()
															.getId()));
									if (securityDomain
											.equals(rootSecurityDomain) == true) {
										throw new InvalidArgumentException(
												"Principal with userid already exists in the realm:"
														+ aPrincipal.getUserID(),
												"PRINCIPAL_USERID_EXISTS_IN_REALM",
												aPrincipal.getUserID());
									}
								}
							}
						}
					} catch (DataNotFoundException e) {
						throw new InvalidArgumentException(e);
					}
				} else {
					// Multiple principals across sources are allowed: only
					// check for duplicates in the principal's own identity
					// source.
					if (allIdentitySources[i].getGuid().equals(
							identitySource.getGuid()) == true) {
						// With multiples allowed, only the principal's own source is searched,
						// using the three-argument search, and any match fails when the request ID
						// is non-blank.
						try {
							Principal[] existingPrincipalsWithSameLoginId = principalAdmin
									.trustedSearchByUID(aPrincipal.getUserID(),
											identitySource.getGuid(), true);
							if (existingPrincipalsWithSameLoginId.length > 0) {
								if (request.getRequestID() != null
										&& request.getRequestID().trim().length() > 0) {
									throw new InvalidArgumentException(
											"The specified User ID already exists in the same identity source. Loginuid: "
													+ aPrincipal.getUserID(),
											"DUPLICATE_PRINCIPAL");
								}
							}
						} catch (DataNotFoundException e) {
							throw new InvalidArgumentException(e);
						}
					}
				}

			}
		} else {
			try {
				// For an existing user only the first match is inspected, and the request fails
				// only if that principal is already registered.
				Principal[] existingPrincipalsWithSameLoginId = principalAdmin
						.trustedSearchByUID(aPrincipal.getUserID(),
								aPrincipal.getIdentitySource());
				if (existingPrincipalsWithSameLoginId.length > 0) {
					if (existingPrincipalsWithSameLoginId[0]
							.isRegistrationFlag()) {
						throw new InvalidArgumentException(
								"Principal with userid already Registered:"
										+ aPrincipal.getUserID(),
								"PRINCIPAL_ALREADY_REGISTERED", aPrincipal
										.getUserID());
					}
				}
			} catch (DataNotFoundException e) {

				throw new InvalidArgumentException(e);
			}
		}
		UCMGroup[] allGroups = null;
		Map groupMap = null;
		try {

			// Groups are checked only when USER_GROUP was supplied. The UCM groups of the
			// request's identity source are keyed by typed GUID string, so each requested value
			// must equal such a key.
			if (groups != null) {
				allGroups = ucmConfig.getUCMGroups(null, request
						.getIdentitySourceIDGuid().getTypedGuid(), Filter.empty(), 0);
				groupMap = new HashMap();
				for (int i = 0; i < allGroups.length; i++) {
					UCMGroup ucmGroup = allGroups[i];
					groupMap.put(new IMSGUID(ucmGroup.getGroupID())
							.getTypedGuid(), ucmGroup);
				}

				validateGroups(groups, groupMap);

			}

		} catch (DataNotFoundException ex) {
			throw new InvalidArgumentException(ex);
		}

		// The approver scope check needs both workitems and groups, and it looks only at the last
		// workitem's completion option.
		if (request.getWorkitem() != null && groups != null) {
			Workitem workitemArray[] = request.getWorkitem();
			Workitem workitem = workitemArray[workitemArray.length - 1];
			if (workitem.getSelectedCompletionOption() == 1) {
				PermissionType permission = PermissionType
						.getPermissionType("APPROVE_UCMREQUEST");

				// System or super administrators bypass the scope check entirely.
				if (((Authorization) ComponentUtils
								.getBean("Authorization"))
								.isSystemOrSuperAdmin() == false) {
					try {
						// In-scope domain IDs are stored as map keys with null values and used
						// only for containsKey lookups.
						Map securityDomains = new HashMap();
						GUID[] inscope = IMSDomainObjectUtil
								.getSecurityDomainsInScope(permission);
						for (int i = 0; i < inscope.length; i++) {
							securityDomains.put(inscope[i].getId(), null);
						}
						Map ImsGroupMap = IMSDomainObjectUtil
								.getIMSGroups(identitySource.getGuid());
						// groupMap is non-null here and validateGroups has confirmed every group
						// is a key. Only groups whose default flag is "0" need their IMS group's
						// security domain to be in the approver's scope.
						for (int i = 0; i < groups.length; i++) {
							UCMGroup pcmGroup = (UCMGroup) groupMap
									.get(groups[i]);
							if (pcmGroup.getDefaultGroup().equals("0")) {
								Group ims = (Group) ImsGroupMap
										.get((String) groups[i]);
								if (securityDomains.containsKey(ims
										.getSecurityDomain().getId()) == false) {
									throw new InvalidArgumentException(
											"User group not found in workflow participant's scope",
											"NO_PRIVILEGE_TO_APPROVE_USER_GROUP",
											new String[] { pcmGroup
													.getGroupName() });
								}
							}
						}
					} catch (DataNotFoundException dnex) {
						throw new InvalidArgumentException(dnex);
					}
				}
			}
		}

	}

	/**
	 * Fails on the first requested group missing from groupMap; duplicate entries pass, and an
	 * empty array passes without checks.
	 */
	private void validateGroups(String[] groups, Map groupMap)
			throws DataNotFoundException, InvalidArgumentException {
		for (int i = 0; i < groups.length; i++) {
			String group = groups[i];
			if (!groupMap.containsKey(group)) {
				throw new InvalidArgumentException("User group not found in UCM",
						"USER_GROUP_NOT_FOUND");
			}

		}

	}

	/**
	 * Must follow validateSecurityDomain, because the policy is evaluated against the security
	 * domain set on the principal there.
	 */
	private void validatePassword(Principal principal)
			throws InvalidArgumentException {
		if (principal.getPassword() != null
				&& !principal.getPassword().trim().equals("")) {
			PolicyEvaluationResponse response = pEval
					.adminCheckPasswordPolicyNewUser(principal
							.getSecurityDomain(), null, principal.getPassword(), true);
			// On failure the policy's reason key and message parameters are passed through as the
			// error key and arguments.
			if (!response.isPolicySatisfied())
				throw new InvalidArgumentException(
						"Password policy not satisfied", response
								.getReasonKey(), response
								.getMessageParameters());
		} else {
			// A null or whitespace-only password fails here, even when
			// isPasswordValidationRequired returned true because of an attribute definition.
			throw new InvalidArgumentException(
					"Password cannot be null or empty",
					"PRINCIPAL_PASSWORD_REQUIRED");
		}
	}
	/**
	 * Sets the core validator.
	 * 
	 * @param validator
	 *            the core validator
	 */
	public void setValidator(CoreValidator validator) {
		this.validator = validator;
	}

	/**
	 * Gets the core validator.
	 * 
	 * @return the core validator
	 */
	public CoreValidator getValidator() {
		return validator;
	}

	private void populatePrincipalData(Principal aPrincipal,
			UCMAttribute attribute) throws InvalidArgumentException {
		// Names are compared after trimming; unrecognised names leave the principal unchanged.
		if (attribute.getName().trim().equals("FIRST_NAME")) {
			aPrincipal.setFirstName(attribute.getValue() == null ? null
					: attribute.getValue().toString());
			// Name and user ID values must not contain <, >, &, % or a backtick, anywhere in the
			// string.
			IMSDomainObjectUtil.validateAttributeValue(aPrincipal
					.getFirstName(), "^[^<>&%`]*$");
		} else if (attribute.getName().trim().equals("MIDDLE_NAME")) {
			aPrincipal.setMiddleName(attribute.getValue() == null ? null
					: attribute.getValue().toString());
			IMSDomainObjectUtil.validateAttributeValue(aPrincipal
					.getMiddleName(), "^[^<>&%`]*$");
		} else if (attribute.getName().trim().equals("LAST_NAME")) {
			aPrincipal.setLastName(attribute.getValue() == null ? null
					: attribute.getValue().toString());
			IMSDomainObjectUtil.validateAttributeValue(aPrincipal
					.getLastName(), "^[^<>&%`]*$");
		} else if (attribute.getName().trim().equals("LOGINUID")) {
			aPrincipal.setUserID(attribute.getValue() == null ? null : attribute
					.getValue().toString());
			IMSDomainObjectUtil.validateAttributeValue(aPrincipal
					.getUserID(), "^[^<>&%`]*$");
		} else if (attribute.getName().trim().equals("EMAIL")) {
			// A blank email is stored as null rather than as an empty string.
			aPrincipal
					.setEmail(attribute.getValue() != null
							&& attribute.getValue().toString().trim().length() > 0 ? attribute
							.getValue().toString()
							: null);
			// The email must have a local part and a domain made of letters, digits, underscore,
			// hyphen or dot, and it must end with a dot and 2 to 5 letters.
			IMSDomainObjectUtil.validateAttributeValue(aPrincipal
					.getEmail(),
					"^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$");
		} else if (attribute.getName().trim().equals("PASSWORD")) {
			// The password gets no pattern check; its policy is checked later in validatePassword.
			aPrincipal
					.setPassword(attribute.getValue() == null ? null
							: attribute.getValue().toString());
		}
	}

	private IdentitySource validateIdentitySource(GUID identitySourceId,
			Principal principal, boolean existingUser)
			throws InvalidArgumentException {
		IdentitySource is = null;

		UCMIdentitySource ucmIS = null;
		// Assigning ucmConfig here is what makes it available to validateSecurityDomain and the
		// group lookup.
		ucmConfig = (UCMConfiguration) ComponentUtils
				.getBean("UCMConfiguration");
		try {

			is = idsrcAdmin.trustedLookup(identitySourceId);
			ucmIS = ucmConfig.lookupUCMIdentitySource(identitySourceId);

			// A UCM identity source that is absent or has active status "0" counts as not
			// configured.
			if (ucmIS == null || ucmIS.getActiveStatus().equals("0")) {
				throw new InvalidArgumentException(
						"Identity Source is not Configured in UCM",
						"IDENTITY_SOURCE_NOT_CONFIGURED");
			}

		} catch (DataNotFoundException ex) {
			// A DataNotFoundException from either lookup is reported as the identity source not
			// being found.
			throw new InvalidArgumentException(
					"Could not find identity source with GUID = "
							+ identitySourceId.getId(),
					"PRINCIPAL_IDENTITYSOURCE_NOT_FOUND", null);
		}

		// Runtime-only sources are rejected for both new and existing users.
		if (is.isRuntimeOnly())
			throw new InvalidArgumentException(
					"The specified identity source is runtime only : "
							+ identitySourceId.getId(),
					"IDENTITY_SOURCE_IS_RTONLY");

		// For a new user in an LDAP source, an empty last name is rejected without trimming, so a
		// value of spaces passes this check.
		if (!existingUser && is.isLDAP()
				&& (principal.getLastName() == null
						|| (principal.getLastName().length() == 0))) {
			throw new InvalidArgumentException(
					"The last name of the principal is required on LDAP",
					"PRINCIPAL_LASTNAME_REQUIRED_LDAP");

		}

		// Read-only sources may still be used to register an existing user.
		if (ucmIS.isReadOnly() && !existingUser) {
			throw new InvalidArgumentException(
					"The specified identity source is readonly : "
							+ identitySourceId.getId(),
					"IDENTITY_SOURCE_IS_READONLY");
		}

		return is;
	}

	/**
	 * Requires an active UCM security domain whose root equals the identity source's domain. For
	 * example, a request for child domain C under root R, with the source attached to R, passes
	 * and returns R.
	 */
	private GUID validateSecurityDomain(GUID securityDomainID,
			IdentitySource identitySource, Principal principal)
			throws InvalidArgumentException {
		GUID rootSecurityDomain = null;
		UCMSecurityDomain ucmSD = null;
		try {

			ucmSD = ucmConfig.getUCMSecurityDomain(securityDomainID.toString());
			// A missing domain, a null active status or status "0" all count as not configured.
			if (ucmSD == null || ucmSD.getActiveStatus() == null
					|| ucmSD.getActiveStatus().equals("0")) {

				throw new InvalidArgumentException(
						"Security Domain is not Configured in UCM",
						"SECURITY_DOMAIN_NOT_CONFIGURED");
			}
			if (ucmSD.getActiveStatus() != null
					&& ucmSD.getActiveStatus().equals("0")) {
				throw new InvalidArgumentException(
						"Security Domain is not Configured in UCM",
						"SECURITY_DOMAIN_NOT_CONFIGURED");
			}
			rootSecurityDomain = securityDomainAdmin
					.getSecurityDomainRootId(securityDomainID);
			// If the identity source isn't associated to security domain
			if (!identitySource.getSecurityDomainGuid().equals(
					rootSecurityDomain)) {
				throw new InvalidArgumentException(
						"Identity source not associated with security domain",
						"PRINCIPAL_BAD_PARENT", null);
			}
		} catch (DataNotFoundException ex) {
			throw new InvalidArgumentException("Security domain not found:"
					+ ex.getMessage(), "PRINCIPAL_SECURITYDOMAIN_NOT_FOUND",
					null);
		}

		// The principal is placed in the requested domain, while the caller receives the root.
		principal.setSecurityDomain(securityDomainID);
		return rootSecurityDomain;
	}

	/**
	 * Returns the configured Boolean read as the proxy Subject; false when no configuration
	 * service is set or the value is null.
	 */
	private boolean isMultiplePrincipalAccrossSourcesAllowed(Subject subject) {

		if (configurationService != null) {
			try {
				Boolean changeUserIdAllowed = (Boolean) SecurityContext.doAs(
						subject, new PrivilegedExceptionActionImpl());
				if (changeUserIdAllowed != null) {
					return changeUserIdAllowed.booleanValue();
				}
			} catch (AuthenticationException e) {
				if (TRACE_LOG.isEnabled(Level.ERROR)) {
					TRACE_LOG.log(Level.ERROR, e.getMessage());
				}
				// An authentication failure of the proxy Subject gets its own message; every other
				// failure is wrapped as it is.
				throw new SystemException("proxy user authentication failed", e);
			} catch (Exception e) {
				if (TRACE_LOG.isEnabled(Level.ERROR)) {
					TRACE_LOG.log(Level.ERROR, e.getMessage());
				}
				throw new SystemException(e);
			}
		}
		return false;
	}

	/**
	 * Returns true whenever a non-blank password is given. A new user without one needs a password
	 * unless the source disables them. If it does, the answer comes from the PASSWORD attribute
	 * definition; for example, field type 2 yields true and validatePassword then fails.
	 */
	private boolean isPasswordValidationRequired(Principal principal,
			IdentitySource identitySource, boolean existingUser) {

		if (principal.getPassword() != null
				&& !principal.getPassword().trim().equals("")) {
			return true;
		}

		if (!existingUser
				&& identitySource.isPrincipalPasswordDisabled() != true) {
			return true;
		}

		if (!existingUser
				&& identitySource.isPrincipalPasswordDisabled() == true) {
			UCMAttributeDefinition[] attDefs = ((UCMConfiguration) ComponentUtils
					.getBean("UCMConfiguration"))
					.getUCMAttributesForIS(identitySource.getGuid(), true);
			for (int i = 0; i < attDefs.length; i++) {

				if (attDefs[i].getAttributeName().equals("PASSWORD")) {
					if (attDefs[i].getMakeFieldTypeID() == 2) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		// Existing users with no password, and sources with no PASSWORD definition, need no
		// validation.
		return false;
	}

	/**
	 * Allow user to inject cacheable configuration service proxy
	 * 
	 * @param service
	 *            The service to set.
	 */
	public void setConfigurationService(ConfigurationService service) {
		// The builder is cached under a key made from the deployment ID. It fetches the
		// deployment's configuration map as the proxy Subject and returns the property value, so
		// setProxy must be called before the first build.
		this.configurationService = service;
		configBuilder = new ConfigurationBuilder() {
			String instanceID = IMSGUID.DEPLOYMENT_ID.getId();
			String propertyName = "ims.authentication.user.allow_multiples_across";

			public String getCacheKey() {
				return instanceID
						+ ".ucm.ims.authentication.user.core_management_builder";
			}

			public Object buildConfiguration(ConfigurationService service)
					throws Exception {
				Map map = (Map) SecurityContext.doAs(proxy.getSubject(),
						new PrivilegedExceptionActionBuilderImpl(instanceID,
								propertyName));

				return map.get(propertyName);
			}
		};
	}

	public void setProxy(IMSProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Runs as the proxy Subject; a cached value that is not a Boolean fails the cast and surfaces
	 * as a SystemException.
	 */
	class PrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
		public Boolean run() throws InsufficientPrivilegeException,
				DataNotFoundException {
			Object obj = configurationService.getConfiguration(configBuilder);

			return (Boolean) obj;
		}
	}

	/**
	 * Carries the root security domain into the privileged call that lists its identity sources.
	 */
	class PrivilegedExceptionActionISImpl implements PrivilegedExceptionAction {

		PrivilegedExceptionActionISImpl(GUID securityDomain) {
			this.securityDomain = securityDomain;
		}

		public IdentitySource[] run() throws InvalidArgumentException,
				DataNotFoundException, UnexpectedDataStoreException {

			IdentitySource[] allIdentitySources = idsrcAdmin
					.getIdentitySources(securityDomain);

			return allIdentitySources;
		}

		GUID securityDomain = null;
	}

	/**
	 * Reads the whole configuration map for the deployment and property under the Subject; the
	 * builder then picks out the property's value.
	 */
	class PrivilegedExceptionActionBuilderImpl implements
			PrivilegedExceptionAction {
		PrivilegedExceptionActionBuilderImpl(String instanceID,
				String propertyName) {
			this.instanceID = instanceID;
			this.propertyName = propertyName;
		}

		public Map run() throws InsufficientPrivilegeException,
				DataNotFoundException {
			values = (Map) configurationService.getConfiguration(instanceID,
					propertyName);
			return values;
		}

		Map values = null;

		String instanceID = null;

		String propertyName = null;
	}
}
