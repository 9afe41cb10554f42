/*
 * Sets the SMS PIN of the principal that created a UCM request, and reports any system-generated
 * PIN back on that request. handleRequest takes the requested PIN from the attributes and runs the
 * nested PrivilegedExceptionAction under the Subject from the IMSProxy bean. That action either
 * stores the supplied PIN or generates one, and its return value decides how handleRequest
 * rewrites the request.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.internal.admin.policymgt.PinGenerator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.d;
import com.rsa.authmgr.internal.admin.policymgt.util.a;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class ChangeSMSPinAdapter extends AbstractAdapter{
	/**
	 * Returns the same request object it was given, changed in place with either a new attribute
	 * array or a modification array.
	 */
	public UCMRequest handleRequest(UCMRequest request) throws ProcessingFailedException{

		UCMAttribute [] attribute = null;
		String pin= null;
		attribute = (UCMAttribute[]) request.getAttribute();
		// Null entries are skipped. If TOKEN_PIN appears more than once, the last one wins; if it
		// is absent, pin stays null and is passed on as null.
		for (int i =0; i < attribute.length; i++){
			UCMAttribute n = (UCMAttribute)attribute[i];
			if (n == null) continue;
			if(n.getName().trim().equals("TOKEN_PIN")){
				pin = n.getValue().toString();
			}
		}
		// The PIN is set for the request's creator GUID, not for a principal named in the
		// attributes.
		GUID guid = request.getCreatedByGuid();
		String returnedPin = null;
		try{
		IMSProxy imsProxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
		Subject subject = imsProxy.getSubject();
		ChangeSMSPinPrivilegedExceptionActionImpl changeSMSPin = new ChangeSMSPinPrivilegedExceptionActionImpl(guid, pin);
		returnedPin = (String) SecurityContext.doAs(subject, changeSMSPin);
		}catch(ProcessingFailedException ue){
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR,ue.getMessage());
			}
			// This exception is rethrown as is, so callers keep its detail; every other exception
			// is logged and wrapped in SystemException.
			throw ue;
		}catch(Exception e){
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR,e.getMessage());
			}
			throw new SystemException(e);
		}
		    
		
		// run returns null whenever the policy did not call for a system-generated PIN, so no PIN
		// is echoed back and TOKEN_PIN is sent as a modification with an empty value.
		if(returnedPin == null){
			Modification [] mod = new Modification[1];
			mod[0] = new Modification(3, "TOKEN_PIN", "");	
			request.setModification(mod);
		}else{			
			// The array is copied one slot larger so the existing attributes keep their order and
			// the generated PIN goes last; with three attributes, the new one lands at index 3.
			UCMAttribute [] newAttribute = new UCMAttribute[attribute.length + 1];
			for(int i = 0; i < attribute.length; i++){
				newAttribute [i] = attribute[i];
			}
			newAttribute[attribute.length] = new UCMAttribute();
			newAttribute[attribute.length].setName("TOKEN_PIN");
			newAttribute[attribute.length].setValue(returnedPin);	    	
			request.setAttribute(newAttribute);	
		}
		return request;
	}
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ChangeSMSPinAdapter.class);
	
class ChangeSMSPinPrivilegedExceptionActionImpl implements PrivilegedExceptionAction{
	GUID principalGUID = null;
	String pinValue = null;
	ChangeSMSPinPrivilegedExceptionActionImpl(GUID principalGUID, String pinValue){
		this.principalGUID = principalGUID;
		this.pinValue = pinValue;
	}
	/**
	 * The principal is looked up first because its security domain selects the runtime token
	 * policy, which is combined with the SMS authenticator to yield the PIN policy.
	 */
	public String run()throws ProcessingFailedException{
		String pin = null;
		try{
		PrincipalAdministration pa = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
		a policyCache = (a) ComponentUtils.getBean("AuthenticationManagerPolicyCache");

		Principal principal = null;
		try {
			principal = pa.trustedLookup(principalGUID);
		} catch (DataNotFoundException e) {
			// This is converted so that the InvalidArgumentException catch below reports a missing
			// principal as a ProcessingFailedException wrapping code PRINCIPAL_NOT_FOUND.
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_NOT_FOUND");
		}
		SMSAuthenticatorAdministration smsAdmin = (SMSAuthenticatorAdministration)ComponentUtils.getBean("SMSAuthenticatorAdministration");
		SMSAuthenticator smsToken = smsAdmin.lookupSMSAuthenticator(principalGUID);
		RuntimeTokenPolicy runTimeTokenPolicy = policyCache.locateTokenPolicyBySecurityDomain(principal.getSecurityDomain());
		
		d evaluator = (d)ComponentUtils.getBean("TokenPolicyEvaluator");
		RuntimeProtectedSecretPolicy pinPolicy = evaluator.a(runTimeTokenPolicy, smsToken);
		// When a system-generated PIN is required, pinValue is ignored and the generated PIN is
		// both stored and returned; otherwise pinValue is stored and pin stays null.
		if(pinPolicy.isSystemGenerateRequired()){
			PinGenerator pinGenerator = (PinGenerator)ComponentUtils.getBean("PinGenerator");
			pin = pinGenerator.generateSecret(pinPolicy);
			smsAdmin.setSMSPin(principalGUID, pin);
		}else{
			smsAdmin.setSMSPin(principalGUID, pinValue);
		}
		return pin;
		}catch(ConcurrentUpdateException ce){
			// Each checked failure is wrapped in ProcessingFailedException, which handleRequest
			// rethrows unchanged.
			throw new ProcessingFailedException(ce);
		}catch (InsufficientPrivilegeException ie){
			throw new ProcessingFailedException(ie);
		}catch (DataNotFoundException de){
			throw new ProcessingFailedException(de);
		}catch(InvalidArgumentException ie){
			throw new ProcessingFailedException(ie);
		}
	}
}
	
}
