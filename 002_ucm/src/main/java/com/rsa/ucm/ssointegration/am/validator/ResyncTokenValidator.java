/*
 * Checks a token resync request: the requesting principal must exist, and the TOKEN_SERIAL_NUMBER
 * attribute must name an enabled token owned by that principal. Each broken rule becomes an
 * InvalidArgumentException with a reason code, and any other exception is logged and wrapped as a
 * SystemException.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public class ResyncTokenValidator implements Validator { 
	            
	 private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ResyncTokenValidator.class); 
	 
	/**
	 * This method will validate the token resync request.
	 * 
	 * @param ucmRequest -
	 *            an instance of UCMRequest with populated attributes.
	 */
	public void validateRequest(UCMRequest ucmRequest) throws InvalidArgumentException {   
		try {
			UCMAttribute[] attributes = ucmRequest.getAttribute();
			String serialNumber = null;
			String resyncPasscode = null;
			GUID createdBy = ucmRequest.getCreatedByGuid();
			
			PrincipalAdministration principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration"); 
			try {
				// Used only as an existence check; an unknown creator becomes PRINCIPAL_NOT_FOUND.
				principalAdmin.trustedLookup(createdBy);
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_NOT_FOUND");
			} 
			// Only TOKEN_SERIAL_NUMBER is read; other attributes are ignored, and a repeated
			// serial number keeps the last value.
			for (int i = 0; i < attributes.length; i++) {
				if("TOKEN_SERIAL_NUMBER".equals(attributes[i].getName())) {
					serialNumber = (String) attributes[i].getValue();
				}  
			}

			if(serialNumber == null || serialNumber.trim().equals(""))
				throw new InvalidArgumentException("Serial Number is empty or null", "TOKEN_SERIAL_NUMBER_NOT_FOUND");
			 
			Token token = null; 
			try {
				// A serial that the lookup cannot parse as a number and one it cannot find both
				// map to INCORRECT_TOKEN_SERIAL_NUMBER.
				token = AMDomainObjectUtil.getToken(serialNumber);
			} catch (NumberFormatException e) {
				throw new InvalidArgumentException(e.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e.getMessage(),	"INCORRECT_TOKEN_SERIAL_NUMBER");
			}
			// An unassigned token and one assigned to another principal get the same reason code;
			// ownership is decided by comparing typed GUIDs.
			if (token.getPrincipalId() == null || !token.getPrincipalId().getTypedGuid().equals(createdBy.getTypedGuid()))
				throw new InvalidArgumentException("Token is not assigned to this Principal","TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL");
			if(!token.isEnabled())
				throw new InvalidArgumentException("Token is disabled","TOKEN_DISABLED");
		} catch(InvalidArgumentException ex) {
           	 // Logged and rethrown unchanged so callers still see the reason code.
           	 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
                 TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, ex.getMessage());		           		
           	 }
           	throw ex;
          }
		 catch(Exception e) {
        	 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
                 TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, e.getMessage());		           		
          	 }
          	// Any other failure, including an attribute value that is not a String, is wrapped so
          	// that callers see a SystemException instead of a validation error.
          	throw new SystemException(e);
		}
	}
	 
 
}
