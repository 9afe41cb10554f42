/*
 * Checks a request to set or change a principal's SMS PIN before it is acted on, throwing
 * InvalidArgumentException with a reason key when a check fails. validateRequest takes the new and
 * old PIN from the request attributes, resolves the principal and, under the IMS subject, its SMS
 * authenticator, then finds the token policy for the principal's security domain. If that policy
 * requires a system-generated PIN it stops there. Otherwise it requires a new PIN and, for an
 * authenticator that already has a PIN, a matching old PIN, then checks the new PIN against the
 * PIN policy.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.c;
import com.rsa.authmgr.internal.admin.policymgt.d;
import com.rsa.authmgr.internal.admin.policymgt.util.a;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Validates whether to change the SMS PIN. Change it if it exists. 
 */
public class ChangeSMSPinValidator  implements Validator {

  /* (non-Javadoc)
   * @see com.rsa.ucm.ssointegration.Validator#validateRequest(com.rsa.ucm.ssointegration.data.UCMRequest)
   */
  public void validateRequest(UCMRequest request) throws InvalidArgumentException{
    UCMAttribute [] attrs = null;
    SMSAuthenticator authenticator = null;	
    String pinString = null;
    String oldPinString = null;

    // The creator GUID is used as the principal whose SMS PIN is changing; without it nothing can
    // be looked up.
    if(request.getCreatedByGuid() == null){
      throw new InvalidArgumentException("Principal GUID not set", "PRINCIPAL_GUID_REQUIRED");       
    }
		GUID principalGuid = request.getCreatedByGuid();

    attrs = request.getAttribute();

    // Attribute names are trimmed before matching, so " TOKEN_PIN " still counts. If a name
    // appears twice, the later value wins, and null entries or null values leave that PIN unset.
    for (int i = 0; i < attrs.length; i++) {
      UCMAttribute attr = attrs[i];
      if (attr == null) {
        continue;
      }

      if (attr.getName().trim().equals("TOKEN_PIN")) {
        if (attr.getValue() != null) {
          pinString = attr.getValue().toString();
        }
      }else if (attr.getName().trim().equals("OLD_TOKEN_PIN")) {
        if (attr.getValue() != null) {
          oldPinString = attr.getValue().toString();
        } 
      }			
    }

		IMSProxy imsProxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
		Subject subject = null;
		try {
			// Any failure getting the subject becomes an unchecked SystemException rather than a
			// validation error.
			subject = imsProxy.getSubject();
		} catch (Exception ex) {
			throw new SystemException(ex);
		}
		Principal principal = null;
		PrincipalAdministration principalAdministration = (PrincipalAdministration) ComponentUtils
																					.getBean("PrincipalAdministration");
		try {
			principal = principalAdministration.trustedLookup(principalGuid);
		} catch (DataNotFoundException e) {
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_NOT_FOUND");
		}

		// The result can be null; in that case only the non-blank check on the new PIN applies
		// below, and the old-PIN and policy checks are skipped.
		authenticator = lookupSMSAuthenticator(principalGuid, subject);
		a policyCache = (a) ComponentUtils.
															getBean("AuthenticationManagerPolicyCache");
    RuntimeTokenPolicy policy = null;
    policy = policyCache.locateTokenPolicyBySecurityDomain(principal.getSecurityDomain());
    
		// A system generated PIN needs no PIN from the request
		if(((d) ComponentUtils.getBean("TokenPolicyEvaluator")).a
								(policy, authenticator).isSystemGenerateRequired()){
			return;
		}
    // Reached only when the system-generated case has not returned, so a blank PIN is an error
    // only when the user must supply one; a value of "  " counts as blank.
    if(pinString == null || pinString.trim().equals("")){
      throw new InvalidArgumentException("PIN not specified", "SMS_PIN_NOT_SET");
    }
		if( authenticator != null){//existing SMS authenticator
			// The old PIN is demanded only when the authenticator reports a PIN as already set; a
			// stored null PIN despite that flag is reported as missing.
			if(authenticator.isPinSet()){
				String oldPin  = authenticator.getPin();
				if(oldPin == null){
				  throw new InvalidArgumentException("Old pin does not exist", "TOKEN_PIN_DOES_NOT_EXIST");
				}else{
					// An empty old PIN is rejected here, before any comparison is made.
					if( oldPinString == null || oldPinString.length() <= 0){
					  throw new InvalidArgumentException("Old Pin not set", "TOKEN_PIN_NOT_PROVIDED");								
					}
					validateOldPin(authenticator, oldPinString);
	        
				}

			}
			validateSMSPin(authenticator, pinString);
		}		
  }

	/**
	 * Runs the SMS authenticator lookup as the given subject, so the administration call's
	 * privilege checks see that identity.
	 */
	private SMSAuthenticator lookupSMSAuthenticator(final GUID principalId,
			Subject subject) throws InvalidArgumentException {
		SMSAuthenticator authenticator = null;
		try {
			authenticator = (SMSAuthenticator) SecurityContext.doAs(subject,
					new PrivilegedExceptionAction() {
						public SMSAuthenticator lookup()
								throws InvalidArgumentException {
							SMSAuthenticatorAdministration smsAdmin = (SMSAuthenticatorAdministration) ComponentUtils
									.getBean("SMSAuthenticatorAdministration");
							try {
								return smsAdmin.lookupSMSAuthenticator(principalId);
							} catch (InsufficientPrivilegeException e) {
								throw new InvalidArgumentException(e);
							} catch (DataNotFoundException e) {
								throw new InvalidArgumentException(e);
							}
						}

						// doAs calls run, which delegates to lookup; both lack of privilege and
						// missing data surface as InvalidArgumentException.
						public Object run() throws Exception {
							return lookup();
						}
					});
		} catch (InvalidArgumentException ae) {
			// A validation error passed through doAs is rethrown unchanged so it keeps its type;
			// any other exception is wrapped in SystemException.
			throw ae;
		} catch (Exception ex) {
			throw new SystemException(ex);
		}
		return authenticator;
	}

	/**
	 * To validate the old PIN that is specified
	 * @param authenticator
	 * @param oldPin
	 * @throws InvalidArgumentException
	 */
	private void validateOldPin(SMSAuthenticator authenticator, String oldPin)
							throws InvalidArgumentException {
		// Validate the Pin
		String oldPinFile = authenticator.getPin();
		Charset utf8 = Charset.forName("UTF-8");
		// MessageDigest.isEqual compares the UTF-8 bytes without stopping at the first mismatch.
		// Only the stored PIN is trimmed, so a stored "1234 " matches a supplied "1234", but a
		// supplied " 1234" does not.
		if (!MessageDigest.isEqual(oldPinFile.trim().getBytes(utf8), oldPin.getBytes(utf8))) {
			// Old pin is not the same as the one in pin file
			throw new InvalidArgumentException("Invalid old Pin", "TOKEN_PIN_INCORRECT");
		}
	}
	
	/**
	 * Checks the new PIN against the PIN policy of the security domain of the authenticator's own
	 * principal, passing the authenticator id along with it.
	 */
	private void validateSMSPin(SMSAuthenticator authenticator, String pin)throws InvalidArgumentException {
		a policyCache =  (a) ComponentUtils.
                                      getBean("AuthenticationManagerPolicyCache");
		RuntimeTokenPolicy policy = policyCache.
		locateTokenPolicyBySecurityDomain(authenticator.getPrincipal().getSecurityDomain());
		c pinPolicyEvaluator = 
																				(c) ComponentUtils.
																								getBean("PinPolicyEvaluator");
		PolicyEvaluationResponse policyEvalResponse= 
							pinPolicyEvaluator.isSecretValid(policy.getRuntimePinPolicy(), pin, authenticator.getId());
		// On failure, the evaluator's reason key and message parameters go into the exception so
		// the caller can report which rule was broken.
		if(!policyEvalResponse.isPolicySatisfied()){
			throw new InvalidArgumentException("Pin policy not satisfied",policyEvalResponse.getReasonKey(),
                     policyEvalResponse.getMessageParameters());										
		}	
	}

}
