/*
 * Checks a request to replace a principal's existing token, in either TOKEN_RENEWAL or TOKEN_LOST
 * mode, and reports each broken rule as an InvalidArgumentException carrying a reason code.
 * validateRequest gathers the named attributes, confirms the requesting principal exists, checks
 * the required values and loads the old token. It then fetches the "ucm" configuration map by
 * running GetMetadataPrivilegedExceptionActionImpl under the proxy subject, and validateTokenInfo
 * uses that map to enforce ownership, token state and the renewal window. Requests carrying
 * workitems are then checked against the last workitem's completion option; requests without them
 * must name a provisionable token type, with extra attribute checks for software tokens.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.InvalidAuthenticationRequestException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.security.auth.Subject;

public class ReplacementTokenRequestValidator implements Validator { 
	
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ReplacementTokenRequestValidator.class);
    
	/**
	 * Reassigned from the component registry at the start of every validateRequest call and used
	 * there only to confirm that the requesting principal exists.
	 */
	private PrincipalAdministration principalAdmin = null; 

	public void validateRequest(UCMRequest ucmRequest) throws InvalidArgumentException {   
		Subject subject = null;
		try{
			IMSProxy imsProxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
			subject = imsProxy.getSubject(); 
			principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration"); 
			String oldTokenSrNo = null;
			String tokenReplacementMode = null;
			String securityStatementId = null;
			String tokenTypeKey = null;
			String totpMsgTxt = null;
			String tokenCategory = null;
			UCMAttribute[] attributes = ucmRequest.getAttribute();
			String newTokenPin = null;
			String confTokenPin = null;
			// Fails early on a null or empty attribute array, before any lookup is made.
			if(attributes == null  || attributes.length < 1) {
				throw new InvalidArgumentException("A non-empty attributes set is needed for issuing a new or additional token", "ATRRIBUTES_NOT_SET");
			}
			GUID createdBy = ucmRequest.getCreatedByGuid();
			try {
				// The returned principal is discarded; the call serves only as an existence check,
				// and an unknown creator becomes PRINCIPAL_NOT_FOUND.
				principalAdmin.trustedLookup(createdBy);
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_NOT_FOUND");
			}   			
			
			// Names match exactly and case-sensitively; if a name repeats, the last value wins,
			// and unrecognised names are ignored. A value that is not a String fails the cast and
			// ends as a SystemException in the final catch.
			for (int i = 0; i < attributes.length; i++) {
				if("OLD_TOKEN_SERIAL_NUMBER".equals(attributes[i].getName())) {
					oldTokenSrNo = (String) attributes[i].getValue();
				} else if("TOKEN_REPLACEMENT_MODE".equals(attributes[i].getName())) { 
					tokenReplacementMode = (String) attributes[i].getValue();
				} else if("TOKEN_TYPE_KEY".equals(attributes[i].getName())) {
					tokenTypeKey = (String) attributes[i].getValue();
				} else if("TOKEN_CATEGORY".equals(attributes[i].getName())) {
					tokenCategory = (String) attributes[i].getValue();
				}	
			}
			
			if(oldTokenSrNo == null || oldTokenSrNo.trim().equals("")) {
				throw new InvalidArgumentException("Token serial number must not be empty", "DATA_NOT_FOUND");	
			}
			// This check does not trim, so a mode made only of spaces passes here and is then
			// rejected as INCORRECT_DATA by the next check.
			if(tokenReplacementMode == null || tokenReplacementMode.equals("")) {
				throw new InvalidArgumentException("Replacement Mode must be specified", "DATA_NOT_FOUND");	
			}  
			if(!tokenReplacementMode.equals("TOKEN_RENEWAL") && !tokenReplacementMode.equals("TOKEN_LOST")) {
				throw new InvalidArgumentException("Invalid Replacement Mode", "INCORRECT_DATA");
			}
			if(tokenTypeKey == null || tokenTypeKey.trim().equals("")) {
				throw new InvalidArgumentException("Token Type is Empty or Null", "TOKEN_TYPE_KEY_NOT_SET");
			}
			if(tokenCategory == null || tokenCategory.trim().equals("")) {
				throw new InvalidArgumentException("Token Category is Empty or Null", "TOKEN_CATEGORY_NOT_SET");
			}
			else if(!(tokenCategory.equals("software") || tokenCategory.equals("hardware"))) {
				throw new InvalidArgumentException("Token Category is Not Valid", "TOKEN_CATEGORY_INVALID");
			}
			Token token = null;
			try {
				// A serial that the lookup rejects with NumberFormatException and one that matches
				// no token both map to INCORRECT_TOKEN_SERIAL_NUMBER.
				token = AMDomainObjectUtil.getToken(oldTokenSrNo);
			} catch (NumberFormatException e) {
				throw new InvalidArgumentException(e.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e.getMessage(), "INCORRECT_TOKEN_SERIAL_NUMBER");
			}
			// Runs the configuration lookup as the proxy subject obtained above; the resulting map
			// supplies the renewal period read in validateTokenInfo and is passed to the
			// software-token checks.
			Map ucmMap = (Map) SecurityContext.doAs(subject, new GetMetadataPrivilegedExceptionActionImpl());
			if(ucmMap == null) {
				throw new InvalidArgumentException("Token data not exits", "DATA_NOT_FOUND");
			}			
			validateTokenInfo(token,createdBy,ucmMap,tokenReplacementMode);			
			// Only the last workitem in the array is examined, and modifications are validated
			// only when its completion option completes the workitem; other options pass with no
			// further checks.
			if (ucmRequest.getWorkitem() != null && ucmRequest.getWorkitem().length >= 1) {
				Workitem[] workitemList = ucmRequest.getWorkitem();
				Workitem workItem = workitemList[workitemList.length - 1];
				final int completionOption = workItem.getSelectedCompletionOption();
				if(isCompleteWorkitem(completionOption)){	
					AMValidationHelper.validateTokenRequestModifications(ucmRequest, tokenTypeKey, completionOption, tokenCategory);
				}
			}	
			else {
				// Without workitems, the token type key must parse as a GUID and name a
				// self-service token type that is provisionable for the given category.
				SelfServiceTokenInfo selfToken = AMDomainObjectUtil.getSelfServiceTokenInfo(GUID.parse(tokenTypeKey), tokenCategory);
				if(!selfToken.isProvisionable()) {
					throw new InvalidArgumentException("This token type is not allowed in UCM ", "TOKEN_NOT_ALLOWED");
				}
				if(tokenCategory.equals("software")){
				//validate all private attributes requires for software token.
				AMValidationHelper.validateSoftwareTokenSecurityAttributes(selfToken, ucmMap, ucmRequest);
				}
			}
		} catch(InvalidArgumentException ex) {
           	 // Validation failures are logged and rethrown unchanged so their reason codes reach
           	 // the caller.
           	 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
                TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, ex.getMessage());		           		
           	 }
           	throw ex;
        }catch(InvalidAuthenticationRequestException e) {
           	 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
                TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, e.getMessage());		           		
           	 }
           	// Authentication failures are reported as system errors rather than validation errors.
           	throw new com.rsa.common.SystemException("Invalid authentication request", e);
		 } catch (AuthenticationException e) {
           	 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
                TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, e.getMessage());		           		
           	 }
           	throw new com.rsa.common.SystemException("Proxy user authentication failed", e);
		 }catch(UnexpectedDataStoreException e) {
        	 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
                TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, e.getMessage());		           		
        	 }
           	// A data store failure is turned into a validation error with its own reason code.
           	throw new InvalidArgumentException(e.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
		} catch (InsufficientPrivilegeException e) {
			 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
	                TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, e.getMessage());		           		
           	 }
           	throw new InvalidArgumentException(e);
		} catch (DataNotFoundException e) {
			 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
	                TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, e.getMessage());		           		
          	 }
			throw new InvalidArgumentException(e);
		} catch(Exception ex) {
			 if(TRACE_LOG.isEnabled(com.rsa.ims.logging.Level.ERROR)) {
	                TRACE_LOG.log(com.rsa.ims.logging.Level.ERROR, ex.getMessage());		           		
	         }
           	// Anything else, including runtime errors such as a failed cast or an unparsable
           	// renewal period, is wrapped in a SystemException.
           	throw new com.rsa.common.SystemException(ex);
		}
	}

	
	// Completion options 1 and 3 complete the workitem.
	private boolean isCompleteWorkitem(int completionOption) {
		if (completionOption == 1 || completionOption == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Checks run in a fixed order and the first failing one is thrown: the token must have an
	 * owner, the owner must be the requesting principal, the token must be enabled, and its
	 * replacement mode must be 0. Only TOKEN_RENEWAL then applies a date window; TOKEN_LOST skips
	 * it.
	 */
	private void validateTokenInfo(Token oldToken,GUID createdBy,Map ucmMap,String tokenReplacementMode) throws InvalidArgumentException { 
		if (oldToken.getPrincipalId() == null) {
			throw new InvalidArgumentException("Token is not assigned to the Principal",
					"TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL");
		} else if (!oldToken.getPrincipalId().getTypedGuid().equals(createdBy.getTypedGuid())) {
			throw new InvalidArgumentException("Token is not assigned to the Principal",
					"TOKEN_NOT_ASSIGNED_WITH_PRINCIPAL");
		} else if (!oldToken.isEnabled()) {
			throw new InvalidArgumentException("Token is disabled", "TOKEN_DISABLED");
		} else if (oldToken.getReplacementMode() != 0) {
			throw new InvalidArgumentException("Token has been replaced already or its a replacement token", "TOKEN_HAS_REPLACEMENT");
		}
		 else if(tokenReplacementMode.equals("TOKEN_RENEWAL") && oldToken.getTokenShutdownDate().after(new Date())) {
						GregorianCalendar calenderForShutDownDate = new GregorianCalendar();
						calenderForShutDownDate.setTime(oldToken.getTokenShutdownDate());	
						 // A missing or blank setting gives DATA_NOT_FOUND; a non-numeric one
						 // makes parseInt throw, which the outer catch wraps as a SystemException.
						 String renewalDays = (String) ucmMap.get("ucm.token.renewalDays");
						 if(renewalDays == null || renewalDays.trim().equals("")) {
							 throw new InvalidArgumentException("Token data not exits", "DATA_NOT_FOUND");
						 }
						 else{											
						  // Moves the date back by the renewal period to find the earliest day
						  // renewal is allowed.
						  calenderForShutDownDate.add(GregorianCalendar.DATE, Integer.parseInt(renewalDays) * -1);
					       }							
						// Example: with renewalDays 14 and shutdown 30 days away, the earliest day
						// is 16 days ahead, so the request is refused; with shutdown 10 days away
						// it was 4 days ago, so renewal proceeds.
						if(calenderForShutDownDate.getTime().after(new Date())) { 	
							throw new InvalidArgumentException(
									"Token can not be replaced before the renewal period.","TOKEN_NOT_REPLACED");
						}
					} 

	}	
	
	
	/**
	 * Privileged action whose run returns the "ucm" configuration map, so that
	 * SecurityContext.doAs hands that map back to validateRequest.
	 */
	private class GetMetadataPrivilegedExceptionActionImpl implements	PrivilegedExceptionAction {
        public Map lookupUcmConfiguration() throws InsufficientPrivilegeException, DataNotFoundException {	
			UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");
			Map configMap = ucmConfig.getConfiguration("ucm");	
			return configMap;
		}
		public Object run() throws Exception {
			return lookupUcmConfiguration();
		}
	}

}
