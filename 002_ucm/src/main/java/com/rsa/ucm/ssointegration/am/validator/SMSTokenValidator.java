/*
 * Checks a request to enable an SMS authenticator before it is acted on, throwing
 * InvalidArgumentException with a message key for each broken rule and SystemException for other
 * failures. validateRequest first reads the delivery method, PIN indicator and PIN from the
 * request attributes, and refuses the request when the "ucm" configuration sets
 * ucm.token.sms.allowed to "no". It then checks the delivery method and runs the identity source
 * and principal checks as privileged actions under the IMS proxy subject. Last, it applies the
 * security domain's PIN policy through validateSMSPin. Each inner action class fetches one
 * component bean and turns that bean's failures into InvalidArgumentException.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.a;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationLocator;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.impl.policy.PasswordPolicyDictionaryRequirement;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * This class implements validation logic for SMS Authenticator requests
 * 
 */
public class SMSTokenValidator implements Validator {

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ucm.ssointegration.Validator#validateRequest(com.rsa.ucm.ssointegration.data.UCMRequest)
     */
    public void validateRequest(UCMRequest ucmRequest) throws InvalidArgumentException {
        // These are filled in the first try block and read by the later steps; each stays null
        // when its attribute is absent.
        GUID principalGuid = null;
        String smsDeliveryMethod = null;
        PinIndicator pinIndicator = null;
        GUID securityDomainGuid = null;
        GUID identitySourceGuid = null;
        String tokenPin = null;
        Subject privilegedSubject = null;

        // Set only when the PIN indicator asks for a PIN to be set and a non-blank PIN is present;
        // it gates the call to validateSMSPin.
        boolean checkPIN = false;
        IMSProxy ucmProxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
        /** Read the Attributes */
        try {
            // Obtaining the Principal Guid
            if (ucmRequest.getCreatedByGuid() != null) {
                // Stays null when the request has no creator, and that skips both principal checks
                // further down.
                principalGuid = ucmRequest.getCreatedByGuid();
            }

            UCMAttribute[] attributes = ucmRequest.getAttribute();

            // Attribute names are trimmed before matching, so " TOKEN_PIN" matches too; null
            // entries are skipped, and when a name repeats the last value wins.
            for (int i = 0; i < attributes.length; i++) {
                UCMAttribute ucmAttribute = (UCMAttribute) attributes[i];
                if (ucmAttribute != null) {
                    if (ucmAttribute.getName().trim().equals("SMS_DELIVERY_METHOD")) {
                        smsDeliveryMethod = ucmAttribute.getValue().toString();
                    } else if (ucmAttribute.getName().trim().equals("SMS_PIN_INDICATOR")) {
                        pinIndicator = PinIndicator.valueOf(ucmAttribute.getValue().toString());
                    } else if (ucmAttribute.getName().trim().equals("TOKEN_PIN")) {
                        tokenPin = ucmAttribute.getValue().toString();
                    }
                }
            }

            // The proxy subject is kept for every later privileged call, including the calls made
            // after this try block.
            privilegedSubject = ucmProxy.getSubject();
            Map map = (Map) SecurityContext.doAs(privilegedSubject, new GetUCMConfigurationPrivilegedExceptionActionImpl());

            // Compared exactly with "no"; any other value, such as "No" or "yes", lets the request
            // continue.
            if (map.get("ucm.token.sms.allowed").toString().equals("no")) {
                throw new InvalidArgumentException("SMS authenticator request is not allowed",
                        "SMS_TOKEN_NOT_ALLOWED");
            }

            // Obtaining the IDS and SD from the Request

            securityDomainGuid = ucmRequest.getSecurityDomainIDGuid();
            identitySourceGuid = ucmRequest.getIdentitySourceIDGuid();

        } catch (InvalidArgumentException iae) {

            // Validation errors pass through unchanged; any other exception raised while reading
            // attributes or configuration, runtime ones included, is wrapped in SystemException.
            throw iae;

        } catch (Exception e) {

            throw new SystemException(e);

        }

        // Validate Delivery Method
        if ((smsDeliveryMethod == null) || (smsDeliveryMethod.trim().equals(""))) {
            throw new InvalidArgumentException("Invalid delivery mechanism",
                    "SMS_INVALID_DELIVERY_MECHANISM");
        }

        try {
            // Only checks that the trimmed value names a TransmissionMechanism constant and
            // discards the result; an unknown name gets the same error key as a blank one.
            TransmissionMechanism.valueOf(smsDeliveryMethod.trim());
        } catch (IllegalArgumentException e) {
            throw new InvalidArgumentException("Invalid delivery mechanism",
                    "SMS_INVALID_DELIVERY_MECHANISM");
        }

        try {
            // The identity source check runs for every request and comes before the principal
            // checks, so a missing transmission setup is reported even when the principal is also
            // invalid.
            SecurityContext.doAs(privilegedSubject, new CheckTransmissionMechanismPrivilegedExceptionActionImpl(
                    identitySourceGuid));

            if (ucmRequest.getCreatedByGuid() != null) {
                // The principal found here is discarded; the call only serves to fail with
                // PRINCIPAL_NOT_FOUND, and it runs before the check for an existing SMS
                // authenticator.
                SecurityContext.doAs(privilegedSubject, new LookupPrincipalPrivilegedExceptionActionImpl(principalGuid));

                SecurityContext.doAs(privilegedSubject, new PrincipalSMSTokenPrivilegedExceptionActionImpl(principalGuid));
            }
        } catch (InvalidArgumentException iae) {

            throw iae;

        } catch (Exception e) {

            throw new SystemException(e);

        }

        // Validating the tokenPin
        if (pinIndicator == PinIndicator.SET_PERM_PIN || pinIndicator == PinIndicator.SET_TEMP_PIN) {
            if (tokenPin == null || tokenPin.trim().equals("")) {
                throw new InvalidArgumentException("PIN not specified", "SMS_PIN_NOT_SET");
            } else {
                checkPIN = true;
            }
        }

        // check the PIN Policy
        if (ucmRequest.getRequestID() == null) {
            if (checkPIN) {
                validateSMSPin(tokenPin, privilegedSubject, securityDomainGuid);
            }
        }
    }

    /**
     * Checks a PIN against the runtime PIN policy of the given security domain: composition rules
     * first, then the dictionary, then the leading-zero rule. The first check that fails decides
     * the error key.
     */
    private void validateSMSPin(String pin, Subject privilegedSubject, GUID securityDomainGuid)
            throws InvalidArgumentException {
        // This is the bean registered under the name AuthenticationManagerPolicyCache, and it
        // supplies the token policy for the security domain.
        a atmp = (a) ComponentUtils.getBean("AuthenticationManagerPolicyCache");

        boolean satisfied = false;
        PolicyEvaluationResponse response = null;

        try {
            RuntimeProtectedSecretPolicy pinPolicy = atmp.locateTokenPolicyBySecurityDomain(securityDomainGuid)
                    .getRuntimePinPolicy();

            // The dictionary check runs only when composition passes, so whenever satisfied stays
            // false, response holds the result of the check that failed.
            response = pinPolicy.getCompositionRequirement().enforce(pin, null);

            if (response.isPolicySatisfied()) {
                PasswordPolicyDictionaryRequirement passwordPolicyDictionaryRequirement = new PasswordPolicyDictionaryRequirement();
                passwordPolicyDictionaryRequirement.setDictionaryGuid(pinPolicy.getDictionaryId());
                response = passwordPolicyDictionaryRequirement.enforce(pin, null);

                if (response.isPolicySatisfied()) {
                    satisfied = true;
                }
            }

            if (!satisfied) {
                // Translate the response key into a new key that matches the resource bundle.
                Map changePinMessageKeyMap = AMValidationHelper.getChangePinMessageKeyMap();

                // The failing response's reason key is translated through the helper's map; an
                // unmapped key falls back to POLICY_VIOLATION_PIN_GENERAL, and the response's
                // message parameters are passed on for the text.
                String messageKey = (String) changePinMessageKeyMap.get(response.getReasonKey());

                throw new InvalidArgumentException("Pin policy not satisfied",
                        (messageKey != null) ? messageKey : "POLICY_VIOLATION_PIN_GENERAL", response
                                .getMessageParameters());
            }

            // Reached only after both policy checks pass; when pinPolicy.a() returns true, a PIN
            // such as "0123" is refused with ADDED_PIN_LEADING_ZERO, while "1230" is not.
            if (pinPolicy.a()) {
                if (pin.startsWith("0")) {
                    throw new InvalidArgumentException("Pin is not correct", "ADDED_PIN_LEADING_ZERO");
                }
            }

        } catch (InvalidArgumentException e) {

            // Policy errors pass through unchanged; failures in the policy lookup or in
            // enforcement become SystemException.
            throw e;

        } catch (Exception e) {

            throw new SystemException(e);

        }
    }

    /**
     * Privileged action that returns the "ucm" configuration map read by validateRequest; lookup
     * and privilege failures are rethrown as InvalidArgumentException.
     */
    class GetUCMConfigurationPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
        public Map run() throws InvalidArgumentException {
            UCMConfiguration ucmConfig = null;
            try {
                ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");

                return ucmConfig.getConfiguration("ucm");

            } catch (DataNotFoundException e) {

                throw new InvalidArgumentException(e);
            } catch (InsufficientPrivilegeException e) {

                throw new InvalidArgumentException(e);
            }
        }
    }

    /**
     * Privileged action that looks up a principal by GUID; an unknown GUID becomes
     * InvalidArgumentException with key PRINCIPAL_NOT_FOUND, and a privilege failure keeps its
     * cause.
     */
    class LookupPrincipalPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

        GUID principalGUID = null;

        LookupPrincipalPrivilegedExceptionActionImpl(GUID principalGUID) {
            this.principalGUID = principalGUID;
        }

        public Principal run() throws InvalidArgumentException {
            PrincipalAdministration principalAdministration = null;
            try {
                principalAdministration = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

                return principalAdministration.lookup(principalGUID);

            } catch (InsufficientPrivilegeException e) {

                throw new InvalidArgumentException(e);

            } catch (DataNotFoundException e1) {

                throw new InvalidArgumentException(e1.getMessage(), "PRINCIPAL_NOT_FOUND");
            }
        }
    }

    /**
     * Privileged action that fails with SMS_ALREADY_ENABLED when the lookup returns an
     * authenticator; it always returns null, so the caller uses it only for its exception.
     */
    class PrincipalSMSTokenPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

        GUID principalGUID = null;

        PrincipalSMSTokenPrivilegedExceptionActionImpl(GUID principalGUID) {
            this.principalGUID = principalGUID;
        }

        public Object run() throws InvalidArgumentException {

            SMSAuthenticatorAdministration smsAuthenticatorAdministration = null;

            try {

                smsAuthenticatorAdministration = (SMSAuthenticatorAdministration) ComponentUtils
                        .getBean("SMSAuthenticatorAdministration");
                // check whether smsauthenticator exists for this principal
                if (smsAuthenticatorAdministration.lookupSMSAuthenticator(principalGUID) != null) {
                    throw new InvalidArgumentException("SMS already enabled for this principal",
                            "SMS_ALREADY_ENABLED");
                }

            } catch (InsufficientPrivilegeException e) {

                throw new InvalidArgumentException(e);
            } catch (DataNotFoundException e) {
                // No SMS authenticator exists for this principal, so the request may proceed
            }
            return null;
        }
    }

    /**
     * Privileged action that checks whether the identity source's SMS configuration can deliver a
     * code; it always returns null and keeps the identity source it looked up in a field.
     */
    class CheckTransmissionMechanismPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

        IdentitySource identitySource = null;
        GUID identitySourceGuid = null;

        CheckTransmissionMechanismPrivilegedExceptionActionImpl(GUID ids) {
            this.identitySourceGuid = ids;
        }

        public GUID run() throws InvalidArgumentException, InsufficientPrivilegeException, UnexpectedDataStoreException,
                DataNotFoundException {
            try {
                IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) ComponentUtils
                        .getBean("IdentitySourceAdministration");

                identitySource = identitySourceAdministration.lookup(identitySourceGuid);

                SMSConfigurationLocator smsConfigurationLocator = (SMSConfigurationLocator) ComponentUtils
                        .getBean("SMSConfigurationLocator");

                SMSConfiguration smsConfig = smsConfigurationLocator.loadSMSConfigurationForIdentitySource(identitySource);
                // A null configuration passes with no checks. Otherwise at least one of SMS and
                // SMTP transmission must be enabled, and each enabled mechanism needs a
                // destination attribute; for example, SMS enabled with an attribute but SMTP
                // enabled without one fails with SMS_DEST_ATTR_NOT_EXISTS.
                if (smsConfig != null) {
                    // Check whether Transmission mechanism is enabled or not
                    if (!smsConfig.isSMSTransmissionEnabled() && !smsConfig.isSMTPTransmissionEnabled()) {
                        throw new InvalidArgumentException("Transmission mechanism is not configured",
                                "TRANS_MECH_NOT_CONFIGURED");
                    } else if ((smsConfig.isSMSTransmissionEnabled() && smsConfig.getSMSDestinationAttribute() == null)
                            || (smsConfig.isSMTPTransmissionEnabled() && smsConfig.getSMTPDestinationAttribute() == null)) {
                        throw new InvalidArgumentException("No attribute found with provided destination Attribute GUID.",
                                "SMS_DEST_ATTR_NOT_EXISTS");
                    }
                }
            } catch (InvalidArgumentException e) {

                throw e;
            } catch (InsufficientPrivilegeException e) {

                // Privilege failures become InvalidArgumentException; DataNotFoundException,
                // UnexpectedDataStoreException and any other failure reach the next catch and
                // become SystemException.
                throw new InvalidArgumentException(e);
            } catch (Exception e) {

                throw new SystemException(e);
            }
            return null;
        }

    }

}
