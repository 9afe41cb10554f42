/*
 * Validates a first-time token activation request, throwing InvalidArgumentException with an error
 * key at the first failed check. The incoming request gives the entered serial number, request id
 * and activation code, and a nested stored request (REQUEST_DATA) holding the expected serial
 * number, stored activation code, an activated flag and a token type key. If the stored request
 * names a serial number, the entered token must match it and already belong to the request's
 * creator. Otherwise an owned token must be the creator's, while an unowned one must pass a
 * usable-token cap, a license check and a same-domain check; the token type must match in both
 * cases. Other failures are logged and mapped at the end.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.Date;
import java.util.GregorianCalendar;

public class ActivateTokenValidator implements Validator {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ActivateTokenValidator.class);
	
	/**
	 * Fetched only when an unowned token is about to be accepted, and reassigned on each such
	 * call.
	 */
	private SecurityDomainAdministration secDomaAdmin = null;
	
	private PrincipalAdministration prinAdmin = null;	
	
	public void validateRequest(UCMRequest ucmRequest) throws InvalidArgumentException {
		try {
			// Reassigned from the component registry on every call, so the field reflects the
			// latest call.
			this.prinAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
			UCMAttribute[] attributes = ucmRequest.getAttribute();
			UCMRequest requestData = null;
			String serialNumber = null;
			String requestId = null;
			String activationCode = null;
			String tokenTypeKey = null;
			// The last attribute with a given name wins; unknown names are ignored.
			for (int counter = 0; counter < attributes.length; counter++) {
				if ("TOKEN_SERIAL_NUMBER".equals(attributes[counter].getName())) {
					serialNumber = (String) attributes[counter].getValue();
				} else if ("REQUEST_ID".equals(attributes[counter].getName())) {
					requestId = (String) attributes[counter].getValue();				
				} else if ("TOKEN_ACTIVATION_CODE".equals(attributes[counter].getName())) {
					activationCode = (String) attributes[counter].getValue();				
				} else if ("REQUEST_DATA".equals(attributes[counter].getName())) {
					requestData = (UCMRequest) attributes[counter].getValue();						
				} 
			}
			// Presence checks run in this order; whitespace-only values count as missing.
			if (requestId == null || requestId.trim().equals("")) {
				throw new InvalidArgumentException("Token Request id not set", "TOKEN_REQUEST_ID_NOT_SET");
			}
			if (activationCode == null || activationCode.trim().equals("")) {
				throw new InvalidArgumentException("Activation code not set", "ACTIVATION_CODE_NOT_SET");
			}
			// A missing stored request reports the same key as an empty stored activation code
			// below.
			if (requestData == null) {
				throw new InvalidArgumentException("Incorrect Token Request Id", "INCORRECT_TOKEN_REQUEST_ID");
			}
			if (serialNumber == null || "".equals(serialNumber.trim())) {
				throw new InvalidArgumentException("Serial Number is empty or null", "TOKEN_SERIAL_NUMBER_NOT_FOUND");
			}

			// Normalised before it is compared with the stored serial number and used to look up
			// the token.
			serialNumber = AMDomainObjectUtil.normalizeTokenSerialNumber(serialNumber);
			GUID principalId = requestData.getCreatedByGuid();
			Principal principal;
			try {
				// Disabled and locked exceptions bypass the DataNotFoundException handler and
				// reach the outer handler unchanged.
				principal = prinAdmin.trustedLookup(principalId);
				if(!principal.isEnabled()){
					throw new InvalidArgumentException("Access denied. Your account is disabled. Contact your administrator","AUTHN_FAILURE_DISABLED");
				}
				if(principal.isLockoutFlag()){
					throw new InvalidArgumentException("Access denied. Your account is locked. Contact your administrator","AUTHN_FAILURE_LOCKED");
				}
			} catch (DataNotFoundException dex) {
				throw new InvalidArgumentException("Principal Does not exist", "PRINCIPAL_NOT_FOUND");
			}
			
			attributes = requestData.getAttribute();
			String orginalSerialNumber = null;
			String requestDBActicationCode = null;
			String isActivated = null;
			// Unlike the entered request, this stored request supplies the expected serial number
			// and the token type key.
			for (int counter = 0; counter < attributes.length; counter++) {
				if ("TOKEN_SERIAL_NUMBER".equals(attributes[counter].getName())) {
					orginalSerialNumber = (String) attributes[counter].getValue();
				} else if ("TOKEN_ACTIVATION_CODE".equals(attributes[counter].getName())) {
					requestDBActicationCode = (String) attributes[counter].getValue();
				} else if ("IS_ACTIVATED".equals(attributes[counter].getName())) {
					isActivated = (String) attributes[counter].getValue();
				} else if ("TOKEN_TYPE_KEY".equals(attributes[counter].getName())) {
					tokenTypeKey = (String) attributes[counter].getValue();
				} 
			}
			
			if (requestDBActicationCode == null || requestDBActicationCode.trim().equals("")) {
				throw new InvalidArgumentException("Incorrect Token Request Id", "INCORRECT_TOKEN_REQUEST_ID");
			}
			// Only the exact value "1" after trimming counts as activated.
			if (isActivated != null && isActivated.trim().equals("1")) {
				throw new InvalidArgumentException("Token Activated Already", "ACTIVATED_ALREADY");
			}
			// Exact, case-sensitive and untrimmed: " 123" against a stored "123" fails.
			if (requestDBActicationCode != null && !activationCode.equals(requestDBActicationCode)) {
				throw new InvalidArgumentException("Token Activation code is not corrct", "INCORRECT_ACTIVATION_CODE");
			}
			
			// data validation
			Token token = null;
			try {
				// Unparseable and unknown serial numbers both map to
				// INCORRECT_TOKEN_SERIAL_NUMBER.
				token = AMDomainObjectUtil.getToken(serialNumber);
			} catch (NumberFormatException nfe) {
				throw new InvalidArgumentException(nfe.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			} catch (DataNotFoundException dnf) {
				throw new InvalidArgumentException(dnf.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			}
			Date currDate = new GregorianCalendar().getTime();
			Date tokenShutdownDate = token.getTokenShutdownDate();
			// context of request
			if (orginalSerialNumber != null && orginalSerialNumber.trim().length() > 0) {
				// comparison of serial number
				if (!serialNumber.equals(orginalSerialNumber)) {
					// A stored serial number pins the request to one token, which must already be
					// assigned to the creator.
					throw new InvalidArgumentException("Serial Number entered is not correct", "INCORRECT_TOKEN_SERIAL_NUMBER");
				}
				if (token.getPrincipalId() == null ) {
					throw new InvalidArgumentException("Token has been unassigned", "TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL");
				}
				
				else if ( !token.getPrincipalId().equals(requestData.getCreatedByGuid()) ) {
					throw new InvalidArgumentException("This token is not associated with the user", "TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL");
				}
			} else {
				if (token.getPrincipalId() != null) {
					if ( !token.getPrincipalId().equals(requestData.getCreatedByGuid()) ) {
						throw new InvalidArgumentException("Token has been assigned to another user", "TOKEN_ASSIGNED_ALREADY");
					}
				} else {
					// check if user can get token
					int usableTknCount = AMDomainObjectUtil.getUsableTokensCount(principalId);
					// With 2 usable tokens the request passes, with 3 it fails with
					// MAXIMUM_USEABLE_TOKENS; this cap is checked before the license and domain
					// checks.
					if (usableTknCount >= 3) {
						throw new InvalidArgumentException("No more tokens can be assigned", "MAXIMUM_USEABLE_TOKENS");
					}
					// Runs only for a token that has no owner yet; its exceptions go through the
					// outer handlers.
					AMDomainObjectUtil.checkAMLicense();
					secDomaAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
					GUID principalSecurityDomainGUID=secDomaAdmin.getSecurityDomainRootId(principal.getSecurityDomain());
					GUID tokenSecurityDomainGUID=secDomaAdmin.getSecurityDomainRootId(token.getSecurityDomainId());
					// Only the two root domain ids are compared; any difference gives
					// TOKEN_IN_OTHER_REALM.
					if(!(tokenSecurityDomainGUID.getId().equals(principalSecurityDomainGUID.getId()))){
						throw new InvalidArgumentException("Can not assign a token belonging to other Realm ", "TOKEN_IN_OTHER_REALM");
					}
				}
				// The stored type key becomes a number that must equal the token's type.
				Integer tokenType = AMDomainObjectUtil.getHardwareTokenTypeNumber(tokenTypeKey);
				if (token.getTokenType() != tokenType.intValue()) {
					throw new InvalidArgumentException("Specified token type does not match with the requested token type", "INVALID_TOKEN_TYPE");
				}
			}

			// An enabled token counts as already activated even if the stored flag was not "1".
			if(token.isEnabled()){
				throw new InvalidArgumentException("Token has been activated already", "ACTIVATED_ALREADY");
			}
				
			// before() is strict, so a shutdown date equal to now still passes.
			if(tokenShutdownDate.before(currDate)){
				throw new InvalidArgumentException("Token has been expired", "TOKEN_EXPIRED");            
			}
			
		} catch (InvalidArgumentException iax) {
			// Validation failures are logged and rethrown unchanged; this handler must precede the
			// generic one.
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, iax.getMessage());
			}
			throw iax;
		} catch (UnexpectedDataStoreException use) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, use.getMessage());
			}
			// Data store failures become invalid arguments with key UNEXPECTED_DATASORE_FAILURE.
			throw new InvalidArgumentException(use.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
		} catch (DataNotFoundException nex) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, nex.getMessage());
			}
			// Not-found errors not mapped by the inner handlers, such as from the usable-token
			// count or domain lookups, are wrapped without an error key.
			throw new InvalidArgumentException(nex);
		} catch (Exception ex) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, ex.getMessage());
			}
			// Any other exception is logged and wrapped in SystemException.
			throw new SystemException(ex);
		}

	}
}
