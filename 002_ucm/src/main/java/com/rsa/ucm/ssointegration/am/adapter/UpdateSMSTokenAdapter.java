/*
 * Applies a UCM request's SMS settings to the SMS authenticator of the principal who created the
 * request. handleRequest first scans the request attributes into local variables. It then runs two
 * privileged actions under the IMS proxy's subject: the first looks the authenticator up by
 * principal GUID, and the second saves it through the SMS authenticator administration bean.
 * Between the two actions it changes the authenticator in memory: the delivery mechanism, the two
 * dates, and the destination that matches the resulting mechanism. Failures from the
 * administration beans are turned into ProcessingFailedException, and every failure is logged
 * before it leaves handleRequest.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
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

public class UpdateSMSTokenAdapter extends AbstractAdapter {

    /**
     * One logger is shared by all instances, and it is used only to record ERROR-level failure
     * messages in handleRequest.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(UpdateSMSTokenAdapter.class);

    /**
     * Returns null once the update succeeds, so callers learn of problems only through exceptions.
     * A ProcessingFailedException is logged and rethrown unchanged. Any other exception is logged
     * and wrapped in SystemException, which must be unchecked because only
     * ProcessingFailedException is declared.
     */
    public UCMRequest handleRequest(UCMRequest request)
            throws ProcessingFailedException {

        // These are declared outside the try so that they stay in scope across the collection,
        // lookup and update stages. Each one stays null unless its stage assigns it.
        GUID principalGUID = null;
        SMSAuthenticator smsAuthenticator = null;
        TransmissionMechanism deliveryMechanism = null;
        String smsDeliveryMethod = null;
        Date smsTokenExpDate = null;
        Date smsLastUsedDate = null;
        SMSDestinationData smsDestinationData = null;
        String smsDestinationAddress = null;
        String smtpDestinationAddress = null;
        try {
            // The user who created the request owns the SMS authenticator being updated.
            // A privileged action is used to look up the SMS authenticator for that user.
            principalGUID = request.getCreatedByGuid();
            // Collect the attributes so the SMS authenticator can be updated with them.
            UCMAttribute[] attributes = (UCMAttribute[]) request.getAttribute();
            // Null entries are skipped and names are trimmed before they are compared. When a name
            // repeats, the later entry overwrites the earlier one, and names not listed here are
            // ignored. The two date values are cast directly, so those attributes must hold Date
            // objects.
            for (int i = 0; i < attributes.length; i++) {
                UCMAttribute ucmAttribute = attributes[i];
                if (ucmAttribute != null) {
                    if(ucmAttribute.getName().trim().equals("SMS_DELIVERY_METHOD"))
                        smsDeliveryMethod = ucmAttribute.getValue().toString();
                    else if(ucmAttribute.getName().trim().equals("SMS_DESTINATION_ADDRESS"))
                        smsDestinationAddress = ucmAttribute.getValue().toString();
                    else if(ucmAttribute.getName().trim().equals("SMTP_DESTINATION_ADDRESS"))
                        smtpDestinationAddress = ucmAttribute.getValue().toString();
                    else if(ucmAttribute.getName().trim().equals("SMS_TOKEN_EXPIRES_ON"))
                        smsTokenExpDate = (Date)ucmAttribute.getValue();
                    else if(ucmAttribute.getName().trim().equals("tokenRuntime.lastLoginDate"))
                        smsLastUsedDate = (Date)ucmAttribute.getValue(); 
                }//end if
            }//end for()
            // Run as the proxy's subject so that we have the correct permissions.
            IMSProxy ucmProxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
            Subject subject = null;
            try {
             // If fetching the subject fails, the failure is wrapped in SystemException here.
             // Because this is still inside the outer try, the outer catch wraps it a second time.
             subject = ucmProxy.getSubject(); 
            } catch (Exception e) {
             throw new SystemException(e);
            }
            // doAs runs the lookup with the permissions of the proxy's subject rather than those
            // of the current caller.
            smsAuthenticator = (SMSAuthenticator)SecurityContext.doAs(
                                    subject, 
                                    new LookupSMSAuthenticatorPrivilegedExceptionActionImpl(principalGUID));
            // Update the SMS Authenticator with whatever values got stored away.
            if ((null != smsDeliveryMethod) && !("").equals(smsDeliveryMethod.trim())) {
                // The dates are applied only together with a non-blank delivery method, so a
                // request carrying only SMS_TOKEN_EXPIRES_ON changes nothing. When a method is
                // given, a missing date attribute passes null to its setter. Any exception from
                // valueOf is caught by the outer catch and wrapped in SystemException.
                deliveryMechanism = TransmissionMechanism.valueOf(smsDeliveryMethod);
                smsAuthenticator.setDeliveryMechanism(deliveryMechanism);
                smsAuthenticator.setExpiration(smsTokenExpDate);
                smsAuthenticator.setLastLogin(smsLastUsedDate);
            }//end if
            // The mechanism is read back from the authenticator so the destination step follows
            // the effective mechanism: the one just set, or the stored one when the request gave
            // none. For example, a request with only SMTP_DESTINATION_ADDRESS changes the
            // destination only if the stored mechanism is SMTP; otherwise the address is ignored.
            deliveryMechanism = smsAuthenticator.getDeliveryMechanism();
            if (deliveryMechanism == TransmissionMechanism.SMS) {
                if ((null != smsDestinationAddress) && !("").equals(smsDestinationAddress.trim())) {
                    // Only setValue is called on the existing destination object before it is set
                    // back, so nothing else on that object is touched.
                    smsDestinationData = smsAuthenticator.getSMSDestination();
                    smsDestinationData.setValue(smsDestinationAddress);
                    smsAuthenticator.setSMSDestination(smsDestinationData);
                }//end if
            } else if (deliveryMechanism == TransmissionMechanism.SMTP) {
                if ((null != smtpDestinationAddress) && !("").equals(smtpDestinationAddress.trim())) {
                    smsDestinationData = smsAuthenticator.getSMTPDestination();
                    smsDestinationData.setValue(smtpDestinationAddress);
                    smsAuthenticator.setSMTPDestination(smsDestinationData);
                }//end if
            }//end if..else
            // This runs even when no attribute matched, in which case the unchanged authenticator
            // is still submitted for update under the same subject.
            smsAuthenticator = (SMSAuthenticator)SecurityContext.doAs(
                                    subject, 
                                    new UpdateSMSAuthenticatorPrivilegedExceptionActionImpl(smsAuthenticator));
        } catch (ProcessingFailedException pfe) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, pfe.getMessage());
            }
            throw pfe;
        } catch (Exception e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
            throw new SystemException(e);
        }
        return null;
    } //end handleRequest()


    /**
     * A privileged action whose run returns the SMS authenticator of the principal GUID given at
     * construction. As a non-static inner class, each instance also holds a reference to the
     * enclosing adapter.
     */
    class LookupSMSAuthenticatorPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
    
        LookupSMSAuthenticatorPrivilegedExceptionActionImpl(GUID principalGUID) {
    		super();
    		this.principalGUID = principalGUID;
    	}
    
    	GUID principalGUID = null;
    	
    	public SMSAuthenticator lookupSMSAuthenticator() throws ProcessingFailedException {
    		
    		SMSAuthenticatorAdministration smsAuthenticatorAdministration = null;
    		PrincipalAdministration principalAdministration = null;
    		SMSAuthenticator smsAuthenticator = null;
    		
            try { 
                principalAdministration = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
                smsAuthenticatorAdministration = (SMSAuthenticatorAdministration)ComponentUtils.getBean("SMSAuthenticatorAdministration");
                // The GUID is first resolved to a principal, and then that principal's SMS
                // authenticator is located. InsufficientPrivilegeException or
                // DataNotFoundException from either step becomes ProcessingFailedException, while
                // other exceptions propagate unchanged.
                smsAuthenticator = smsAuthenticatorAdministration.locateSMSAuthenticatorForPrincipal(principalAdministration.lookup(principalGUID));
    		} catch (InsufficientPrivilegeException e) {
    			throw new ProcessingFailedException(e);
    		} catch (DataNotFoundException e) {
    			throw new ProcessingFailedException(e);
    		}
    		return smsAuthenticator;
    	}
    	
    	public Object run() throws Exception {
    		return lookupSMSAuthenticator();
    	}
    
    }

    /**
     * A privileged action that saves the authenticator it was constructed with; run returns null
     * when the save succeeds.
     */
    class UpdateSMSAuthenticatorPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
                    
        SMSAuthenticator smsAuthenticator = null;
        
        UpdateSMSAuthenticatorPrivilegedExceptionActionImpl(SMSAuthenticator smsAuthenticator) {
            this.smsAuthenticator = smsAuthenticator;
        }
        
        public Object run() throws ProcessingFailedException {
            
            SMSAuthenticatorAdministration smsAuthenticatorAdministration = null;
            
            try {
                // The administration bean is looked up on every run. Each of the five checked
                // exceptions caught below is wrapped in ProcessingFailedException, so run needs to
                // declare only that type.
                smsAuthenticatorAdministration = (SMSAuthenticatorAdministration)ComponentUtils.getBean("SMSAuthenticatorAdministration");
                smsAuthenticatorAdministration.updateSMS(smsAuthenticator, PinIndicator.NO_PIN_UPDATE, null);
            } catch (InsufficientPrivilegeException e) {
                throw new ProcessingFailedException(e);
            } catch (DataNotFoundException e) {
                throw new ProcessingFailedException(e);
            } catch (InvalidArgumentException e) {
                throw new ProcessingFailedException(e);
            } catch (ConcurrentUpdateException e) {
                throw new ProcessingFailedException(e);
            } catch (DuplicateDataException e) {
                throw new ProcessingFailedException(e);
            }
            return null;
        }
    }


}
