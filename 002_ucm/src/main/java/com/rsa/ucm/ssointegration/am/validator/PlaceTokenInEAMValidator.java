package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * Validates whether to place the token in EAM state
 */
public class PlaceTokenInEAMValidator implements Validator {
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PlaceTokenInEAMValidator.class);
	/**
	 * Reassigned at the start of every validateRequest call.
	 */
	private PrincipalAdministration principalAdmin = null;

	/**
	 * Validates the request
	 * @param ucmRequest
	 * @throws InvalidArgumentException
	 */
	public void validateRequest(final UCMRequest ucmRequest) throws InvalidArgumentException {
		try {
			principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
			Token token = null;
			UCMAttribute[] attr = ucmRequest.getAttribute();
			// Validate whether the specified serial number is valid

			String serialNumber = null;
			GUID principalGUID = ucmRequest.getCreatedByGuid();

			// Validate whether the specified Principal GUID is valid
			try {
				// Only existence matters here; the returned principal is not used.
				principalAdmin.trustedLookup(principalGUID);

			} catch (DataNotFoundException e) {
				// Throw an exception if the Principal does not exist
				throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_NOT_FOUND");
			}

			// Only TOKEN_SERIAL_NUMBER is read. A repeated one takes the last value, and a
			// non-String value ends as SystemException.
			for (int i = 0; i < attr.length; i++) {
				if ("TOKEN_SERIAL_NUMBER".equals(attr[i].getName())) {
					serialNumber = (String) attr[i].getValue();
				}
			}

			if ((serialNumber == null) || serialNumber.trim().equals("")) {
				throw new InvalidArgumentException("Serial Number is empty or null", "TOKEN_SERIAL_NUMBER_NOT_FOUND");
			}

			// Validate the existing serial number
			try {
				token = AMDomainObjectUtil.getToken(serialNumber);
			} catch (NumberFormatException e) {
				throw new InvalidArgumentException(e.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			}

			// Validate whether the token is assigned to this Principal
			if (token.getPrincipalId() == null ||
					!token.getPrincipalId().getTypedGuid().equals(principalGUID.getTypedGuid())) {
				// A null principal id and a token assigned to another principal give the same
				// reason key.
				throw new InvalidArgumentException("Token is not assigned to this Principal",
																						"TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL");
			}
			// If the token is not enabled, then throw an exception.
			if (!token.isEnabled()) {
				// Assigned and enabled are the only token conditions checked; the PIN type is not
				// examined.
				throw new InvalidArgumentException("Token is disabled", "TOKEN_DISABLED");
			}
		} catch (InvalidArgumentException i) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, i.getMessage());
			}
			// InvalidArgumentException keeps its reason key. Any other failure is logged and
			// wrapped in SystemException.
			throw i;

		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new SystemException(e);
		}
	}
}
