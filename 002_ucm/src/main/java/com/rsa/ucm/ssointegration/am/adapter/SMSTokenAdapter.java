/*
 * Enables SMS authentication for the principal who created the request, using the delivery method,
 * PIN indicator, expiry date and optional PIN taken from the request attributes. The subject from
 * IMSProxy is used to run three steps in order under SecurityContext.doAs: looking up the
 * principal, building a new SMS authenticator for it, and enabling SMS with the chosen PIN
 * handling. ProcessingFailedException passes through unchanged, while other failures become
 * SystemException. On success the request comes back with a modification that empties TOKEN_PIN
 * when a non-blank PIN was supplied; otherwise the method returns null.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorFactory;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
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
import java.util.Date;

import javax.security.auth.Subject;

public class SMSTokenAdapter extends AbstractAdapter {

	/**
	 * Action run under doAs to build the authenticator; run delegates to buildAuthenticator, so
	 * the factory call happens with the subject doAs supplies.
	 */
	class BuildSMSAuthenticatorPrivilegedExceptionActionImpl implements PrivilegedExceptionAction 
	{
		Principal principal = null;
		Date tokenExpiryDate = null;
		boolean smsEnabledUser = false;
		SMSAuthenticator smsAuthenticator = null;
		BuildSMSAuthenticatorPrivilegedExceptionActionImpl(Principal principalArg, Date tokenExpiryDateArg, boolean smsEnabledUserArg)	
		{
			principal = principalArg;
			tokenExpiryDate = tokenExpiryDateArg;
			smsEnabledUser = smsEnabledUserArg;
		}
		public SMSAuthenticator buildAuthenticator() throws Exception
		{
			SMSAuthenticatorFactory smsAuthFac = (SMSAuthenticatorFactory)ComponentUtils.getBean("SMSAuthenticatorFactory");
			smsAuthenticator = smsAuthFac.buildNewSMSAuthenticator(principal, tokenExpiryDate);
			return smsAuthenticator;
		}		
		public Object run() throws Exception 
		{
			return buildAuthenticator();
		}
	}

	/**
	 * Action run under doAs that enables SMS for an already built authenticator with the given PIN
	 * indicator and PIN value.
	 */
	class EnableSMSForPrincipalPrivilegedExceptionActionImpl implements PrivilegedExceptionAction
	{	
		SMSAuthenticator smsAuthenticator = null;
		GUID principalGUID = null;
		PinIndicator pinIndicator = null;
		String pinValue = null;

		EnableSMSForPrincipalPrivilegedExceptionActionImpl(SMSAuthenticator smsAuthenticatorArg, GUID principalGUIDArg, PinIndicator pinIndicatorArg, String pinValueArg)
		{
			smsAuthenticator = smsAuthenticatorArg;
			principalGUID = principalGUIDArg;
			pinIndicator = pinIndicatorArg;
			pinValue = pinValueArg;					
		}
		public Object run() throws ProcessingFailedException
		{
			try
			{
				SMSAuthenticatorAdministration smsAuthAdmin = 
					(SMSAuthenticatorAdministration)ComponentUtils.getBean("SMSAuthenticatorAdministration");
				smsAuthAdmin.enableSMS(smsAuthenticator, pinIndicator, pinValue);
			} catch (DataNotFoundException e) {
				throw new ProcessingFailedException(e);
			} catch (InsufficientPrivilegeException e) {
				throw new ProcessingFailedException(e);
			} catch (InvalidArgumentException e) {
				// An INVALID_SMS_PIN key, matched case-insensitively, is turned into a failure
				// carrying that same key so callers can tell a rejected PIN apart; other argument
				// errors are wrapped as they are.
				String msgKey = e.getMessageKey();
				if (msgKey.equalsIgnoreCase("INVALID_SMS_PIN")) {
					throw new ProcessingFailedException("Invalid SMS Pin", "INVALID_SMS_PIN");
				} else {
					throw new ProcessingFailedException(e);
				}
			} catch (ConcurrentUpdateException e) {
				throw new ProcessingFailedException(e);
			} catch (DuplicateDataException e) {
				throw new ProcessingFailedException(e);
			}
			// Nothing useful is returned; the caller ignores the doAs result for this action.
			return null;
		}
	}

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SMSTokenAdapter.class);

	public SMSTokenAdapter() {
		super();
	}

	public UCMRequest handleRequest(UCMRequest req) throws ProcessingFailedException {
		Principal principal = null;
		String	smsDeliveryMethod = null;
		PinIndicator smsPinIndicator = null;		
		String smsPinValue = null;
		boolean smsEnabledUser = false;
		Date smsTokenExpiresOn = null;
		
		try {
			
			// The creator's GUID names the principal to enable, and it is final so the anonymous
			// lookup action can capture it.
			final GUID principalGuid = req.getCreatedByGuid();
			UCMAttribute[] attributes = req.getAttribute();
			
			// Null entries are skipped and names are trimmed before matching. An unknown
			// SMS_PIN_INDICATOR name makes PinIndicator.valueOf throw IllegalArgumentException,
			// which the generic catch turns into SystemException.
			for(int i=0; i < attributes.length; i++) {
				UCMAttribute attr = attributes[i];
				if(attr!=null){

					if(attr.getName().trim().equals("SMS_DELIVERY_METHOD")){
						smsDeliveryMethod = attr.getValue().toString();
					} else if(attr.getName().trim().equals("SMS_PIN_INDICATOR")){
						smsPinIndicator = PinIndicator.valueOf(attr.getValue().toString());
					}else if(attr.getName().trim().equals("SMS_TOKEN_EXPIRES_ON")){
						smsTokenExpiresOn = (Date)attr.getValue();
					} else if(attr.getName().trim().equals("TOKEN_PIN")){
						smsPinValue = attr.getValue().toString();
					}
				}
			}

			IMSProxy imsProxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
			Subject subject = imsProxy.getSubject();

			// The lookup runs as the IMS subject. Missing privileges are wrapped as they are,
			// while a missing principal gets the PRINCIPAL_NOT_FOUND key.
			principal = (Principal)SecurityContext.doAs(subject, 
					new PrivilegedExceptionAction() {
				public Object run() throws Exception{
					return lookupPrincipal();
				}
				public Principal lookupPrincipal() throws ProcessingFailedException {
					
					PrincipalAdministration bean = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
					Principal prin = null;
					try {
						prin = bean.lookup(principalGuid);
					} catch (InsufficientPrivilegeException e) {
						throw new ProcessingFailedException(e);
					} catch (DataNotFoundException e) {
						throw new ProcessingFailedException(e.getMessage(), "PRINCIPAL_NOT_FOUND");
					}
					return prin;
				}
			}
			);
			
			SMSAuthenticator smsAuthenticator = 
				(SMSAuthenticator)SecurityContext.doAs(subject, 
						new BuildSMSAuthenticatorPrivilegedExceptionActionImpl(principal, smsTokenExpiresOn, smsEnabledUser));
						    	
			// If SMS_DELIVERY_METHOD was absent, smsDeliveryMethod is null and enum valueOf throws
			// NullPointerException; an unknown name throws IllegalArgumentException. Both end up
			// as SystemException.
			smsAuthenticator.setDeliveryMechanism(TransmissionMechanism.valueOf(smsDeliveryMethod));

			// The PIN goes onto the authenticator only for SET_TEMP_PIN, but the indicator and PIN
			// value are still passed to enableSMS in every case.
			if (smsPinIndicator == PinIndicator.SET_TEMP_PIN) {
				smsAuthenticator.setPin(smsPinValue);
			}
			
			smsAuthenticator.setPrincipal(principal);
			SecurityContext.doAs(subject, 
					new EnableSMSForPrincipalPrivilegedExceptionActionImpl(smsAuthenticator, 
							principalGuid,
							smsPinIndicator,
							smsPinValue));
			
		} catch(ProcessingFailedException pfe){
			if(TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, pfe.getMessage());
			throw pfe;
			
		} catch(Exception e){
			if(TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			throw new SystemException(e);
		}

		// When a PIN was supplied, clear the TOKEN_PIN value in the returned request.
		if(smsPinValue != null && !smsPinValue.trim().equals("")) {
			// The single modification replaces the request's modification list and carries
			// TOKEN_PIN with an empty value.
			Modification[] modifications = new Modification[1];
			modifications[0] = new Modification(3,"TOKEN_PIN","");
			req.setModification(modifications);
		} else {
			// A missing or blank PIN gives no request back; for example, a PIN of "  " trims to
			// empty and the method returns null.
			req = null;
		}
		
		return req;
	}

}
