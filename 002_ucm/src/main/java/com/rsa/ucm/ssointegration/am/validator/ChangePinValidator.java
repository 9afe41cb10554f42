package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.c;
import com.rsa.authmgr.internal.admin.policymgt.d;
import com.rsa.authmgr.internal.admin.policymgt.util.a;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Validates whether to change pin only
 */
public class ChangePinValidator implements Validator {
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ChangePinValidator.class);


	/* (non-Javadoc)
	 * @see com.rsa.ucm.ssointegration.Validator#validateRequest(com.rsa.ucm.ssointegration.data.UCMRequest)
	 */
	public void validateRequest(final UCMRequest ucmRequest) throws InvalidArgumentException {

		// Every InvalidArgumentException raised inside keeps its reason key. Any other failure is
		// logged and wrapped in SystemException, including a non-String serial number or PIN value
		// reaching the casts below.
		try {
			UCMAttribute[] attr = ucmRequest.getAttribute();
			Token token = null;
			String newPinString = null;
			String oldPinString = null;
			boolean emergencyAccess = false;
			String serialNumber = null;
			PrincipalAdministration principalAdministration = (PrincipalAdministration) ComponentUtils
																										.getBean("PrincipalAdministration");


			// Fetch the attributes

			GUID principalGUID = ucmRequest.getCreatedByGuid();
			Principal principal = null;

			// Look up the principal
			try {
				// The principal is resolved before the attributes are read, so an unknown creator
				// fails with PRINCIPAL_NOT_FOUND even when the attributes are also invalid.
				principal = principalAdministration.trustedLookup(principalGUID);
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_NOT_FOUND");
			}

			// If an attribute name repeats, the last occurrence wins. Emergency access is set only
			// by the exact value "1". OLD_TOKEN_PIN is matched after trimming the name; the other
			// names are not trimmed.
			for (int i = 0; i < attr.length; i++) {
				if ("TOKEN_SERIAL_NUMBER".equals(attr[i].getName())) {
					serialNumber = (String) attr[i].getValue();
				} else if ("TOKEN_PIN".equals(attr[i].getName())) {
					newPinString = (String) attr[i].getValue();
				} else if (attr[i].getName().equals("IS_EMERGENCY_ACCESS") &&
									attr[i].getValue().toString().equals("1")) {
					emergencyAccess = true;
				} else if (attr[i].getName().trim().equals("OLD_TOKEN_PIN") &&
									 attr[i].getValue() != null) {
					oldPinString = attr[i].getValue().toString();
				}
			}

			if ((serialNumber == null) || serialNumber.trim().equals("")) {
				throw new InvalidArgumentException("Serial Number is empty or null", "TOKEN_SERIAL_NUMBER_NOT_FOUND");
			}
			try {
				// A malformed serial number and an unknown one both map to
				// INCORRECT_TOKEN_SERIAL_NUMBER.
				token = AMDomainObjectUtil.getToken(serialNumber);
			} catch (NumberFormatException e) {
				throw new InvalidArgumentException(e.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			}

			// Ensure that the token is assigned
			if (token.getPrincipalId() == null ||
					!token.getPrincipalId().getTypedGuid().equals(principalGUID.getTypedGuid())) {
				// An unassigned token (null principal id) gets the same reason key as a token
				// assigned to another principal.
				throw new InvalidArgumentException("Token is not assigned to this Principal",
																						"TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL");
			}
			// Ensure that the token is enabled
			if (!token.isEnabled()) {
				throw new InvalidArgumentException("Token is disabled", "TOKEN_DISABLED");
			}
			// Ensure that the token has a pin
			if (token.getPinType() == 1) {
				throw new InvalidArgumentException("Pin is not required for this token", "TOKEN_PIN_NOT_REQUIRED");
			}

			// Token is OK
			// Pin Check, fetch the security domain
			GUID securityDomain = principal.getSecurityDomain();

			// A blank new PIN is rejected, but a PIN with surrounding spaces is passed on
			// untrimmed.
			if (newPinString == null || newPinString.trim().equals("")) {
				throw new InvalidArgumentException("Pin is not set", "TOKEN_PIN_NOT_PROVIDED");
			}

			// Emergency access skips the old PIN check entirely, whether or not a PIN is stored.
			if (!emergencyAccess) {
				// Since this is not emergency access, validate the old pin if the token pin is set (not null),
				// otherwise old pin should not be specified
				if (token.getPin() != null) {
					// Only emptiness is tested here, so whitespace counts as a supplied old PIN.
					if (oldPinString == null || oldPinString.length() <= 0) {
						throw new InvalidArgumentException("Old Pin not set", "TOKEN_PIN_NOT_PROVIDED");
					}
					validateOldPin(token, oldPinString);
				} else if (oldPinString != null && oldPinString.length() > 0) {
					// With no stored PIN, an empty old PIN is accepted the same as an absent one.
					throw new InvalidArgumentException("Old pin does not exist", "TOKEN_PIN_DOES_NOT_EXIST");
				}
			}

			// Validate the pin
			validatePin(securityDomain, token, newPinString, emergencyAccess);

		} catch (InvalidArgumentException i) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, i.getMessage());
			}
			throw i;

		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new SystemException(e);
		}
	}


	/**
	 * To validate the old PIN that is specified
	 * @param token
	 * @param oldPin
	 * @throws InvalidArgumentException
	 */
	private void validateOldPin(Token token, String oldPin) throws InvalidArgumentException {
		// Validate the Pin
		String oldPinFile = token.getPin();
		Charset utf8 = Charset.forName("UTF-8");
		// The stored PIN is trimmed but the supplied one is not, so " 1234 " does not match a
		// stored "1234". MessageDigest.isEqual does not stop at the first differing byte.
		if (!MessageDigest.isEqual(oldPinFile.trim().getBytes(utf8), oldPin.getBytes(utf8))) {
			// Old pin is not the same as the one in pin file
			throw new InvalidArgumentException("Invalid old Pin", "TOKEN_PIN_INCORRECT");
		}
	}


	/**
	 * To validate the new PIN against the token's pin policy
	 * @param securityDomain
	 * @param token
	 * @param pin
	 * @param emergencyAccess -provide TRUE if user is using EAM tokencode to change pin
	 * @throws InvalidArgumentException
	 */
	private void validatePin(GUID securityDomain, Token token, String pin, boolean emergencyAccess)
														throws InvalidArgumentException {
		RuntimeTokenPolicy policy = ((a) ComponentUtils
																																												.getBean("AuthenticationManagerPolicyCache"))
																																												.locateTokenPolicyBySecurityDomain(securityDomain);

		RuntimeProtectedSecretPolicy p = ((d) ComponentUtils.getBean("TokenPolicyEvaluator")).a(policy, token);
		c pinPolicyEvaluator = (c) ComponentUtils
																																										.getBean("PinPolicyEvaluator");
		PolicyEvaluationResponse policyEvalResponse = null;
		// The emergency path evaluates only the PIN and token id. The other path also passes the
		// PIN modification date and whether a PIN is already set.
		if (emergencyAccess) {
			policyEvalResponse = pinPolicyEvaluator.isSecretValid(p, pin, token.getId());
		} else {
			policyEvalResponse = pinPolicyEvaluator.a(p, pin, token.getId(), token
																															.getPinModifiedDate(), token.isPinSet());
		}

		if (!policyEvalResponse.isPolicySatisfied()) {
			// The evaluator's reason key and parameters are passed through so the caller sees
			// which policy rule failed.
			throw new InvalidArgumentException("Pin policy not satisfied", policyEvalResponse.getReasonKey(),
																																	policyEvalResponse.getMessageParameters());
		}
	}
}
