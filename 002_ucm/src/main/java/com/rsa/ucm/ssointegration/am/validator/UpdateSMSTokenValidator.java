/*
 * Validates a request to update a principal's existing SMS authenticator. The creator GUID is
 * required, and a delivery method is optional but must name a TransmissionMechanism when given. At
 * least one of the SMS and SMTP destination addresses must be non-empty. The last step runs a
 * privileged lookup under the IMS proxy subject, which fails when the principal has no SMS
 * authenticator.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class UpdateSMSTokenValidator implements Validator {

    public void validateRequest(UCMRequest ucmRequest) throws InvalidArgumentException {
        GUID principalGuid = null;
        String smsDeliveryMethod = null;

        String smsDestinationAddress = null;
        String smtpDestinationAddress = null;

        // Obtaining the Principal Guid
        if (ucmRequest.getCreatedByGuid() != null) {
            // The creator GUID is the principal whose authenticator is updated, so without it no
            // other check runs.
            principalGuid = ucmRequest.getCreatedByGuid();
        } else {
            throw new InvalidArgumentException("Principal GUID not set", "PRINCIPAL_GUID_REQUIRED");
        }

        UCMAttribute[] attributes = ucmRequest.getAttribute();

        // Names are trimmed before matching, null entries are skipped, and a repeated name keeps
        // its last value.
        for (int i = 0; i < attributes.length; i++) {
            UCMAttribute ucmAttribute = (UCMAttribute) attributes[i];
            if (ucmAttribute != null) {
                if (ucmAttribute.getName().trim().equals("SMS_DELIVERY_METHOD")) {
                    smsDeliveryMethod = ucmAttribute.getValue().toString();
                } else if (ucmAttribute.getName().trim().equals("SMS_DESTINATION_ADDRESS")) {
                    smsDestinationAddress = ucmAttribute.getValue().toString();
                } else if (ucmAttribute.getName().trim().equals("SMTP_DESTINATION_ADDRESS")) {
                    smtpDestinationAddress = ucmAttribute.getValue().toString();
                }
            }
        }

        // An absent delivery method is accepted; only one that is present is matched, after
        // trimming, against the TransmissionMechanism constants.
        if (smsDeliveryMethod != null) {
            try {
                TransmissionMechanism.valueOf(smsDeliveryMethod.trim());
            } catch (IllegalArgumentException e) {
                throw new InvalidArgumentException("Invalid delivery mechanism",
                        "SMS_INVALID_DELIVERY_MECHANISM");
            }
        }

        // Addresses are not trimmed, so a single space counts as given; the request fails only
        // when both addresses are null or empty.
        if ((smsDestinationAddress == null || smsDestinationAddress.equals(""))
                && (smtpDestinationAddress == null || smtpDestinationAddress.equals(""))) {
            throw new InvalidArgumentException("Invalid destination address",
                    "SMS_INVALID_DESTINATION_ADDRESS");
        }

        try {
            IMSProxy ucmProxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
            Subject privilegedSubject = ucmProxy.getSubject();

            // Runs last, after every attribute check has passed; validation errors come back
            // unchanged, and any other exception becomes SystemException.
            SecurityContext.doAs(privilegedSubject, new CheckSMSTokenPrivilegedExceptionActionImpl(principalGuid));
        } catch (InvalidArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Privileged action that requires the principal to already have an SMS authenticator; a
     * missing one and a privilege failure both become InvalidArgumentException, and the action
     * always returns null.
     */
    class CheckSMSTokenPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

        GUID principalGUID = null;

        CheckSMSTokenPrivilegedExceptionActionImpl(GUID principalGUID) {
            this.principalGUID = principalGUID;
        }

        public Object run() throws InvalidArgumentException {

            SMSAuthenticatorAdministration smsAuthenticatorAdministration = null;

            try {

                smsAuthenticatorAdministration = (SMSAuthenticatorAdministration) ComponentUtils
                        .getBean("SMSAuthenticatorAdministration");

                // Throws DataNotFoundException if no SMS authenticator exists for the principal
                smsAuthenticatorAdministration.lookupSMSAuthenticator(principalGUID);

            } catch (InsufficientPrivilegeException e) {

                throw new InvalidArgumentException(e);
            } catch (DataNotFoundException e) {

                throw new InvalidArgumentException(e);
            }

            return null;
        }
    }

}
