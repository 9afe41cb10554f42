// Stand-in for the host's on-demand authenticator administration (com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration):
// one authenticator per user, kept in memory, with those of the host data ("smsAuthenticators").
package com.rsa.authmgr.internal.admin.smsmgt;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.host.HostStore;
import java.util.HashMap;
import java.util.Map;

public class SMSAuthenticatorAdministration {
    private HostStore store;
    private SMSAuthenticatorFactory factory;
    private final Map<GUID, SMSAuthenticator> byPrincipal = new HashMap<GUID, SMSAuthenticator>();

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void setFactory(SMSAuthenticatorFactory factory) {
        this.factory = factory;
    }

    public void init() throws Exception {
        for (JsonNode n : store.getData("smsAuthenticators")) {
            Principal p = store.findPrincipal(HostStore.guid(n, "principal"));
            SMSAuthenticator a = factory.buildNewSMSAuthenticator(p, null);
            a.setDeliveryMechanism(TransmissionMechanism.valueOf(n.path("deliveryMechanism").asText()));
            a.setPin(n.path("pin").asText(null));
            a.getSMSDestination().setValue(n.path("smsDestination").asText(null));
            byPrincipal.put(p.getGuid(), a);
        }
    }

    public synchronized SMSAuthenticator lookupSMSAuthenticator(GUID principal) throws InsufficientPrivilegeException, DataNotFoundException {
        SMSAuthenticator a = principal == null ? null : byPrincipal.get(principal);
        if (a == null) {
            throw new DataNotFoundException("No on-demand authenticator for " + principal, "SMS_AUTHENTICATOR_NOT_FOUND");
        }
        return a.copy();
    }

    public SMSAuthenticator locateSMSAuthenticatorForPrincipal(Principal principal) throws InsufficientPrivilegeException, DataNotFoundException {
        return lookupSMSAuthenticator(principal.getGuid());
    }

    public synchronized void enableSMS(SMSAuthenticator authenticator, PinIndicator pinIndicator, String pin) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException {
        GUID principal = authenticator.getPrincipal().getGuid();
        if (byPrincipal.containsKey(principal)) {
            throw new DuplicateDataException("On-demand tokencode already enabled for " + principal, "SMS_ALREADY_ENABLED");
        }
        byPrincipal.put(principal, withPin(authenticator.copy(), pinIndicator, pin));
    }

    public synchronized void updateSMS(SMSAuthenticator authenticator, PinIndicator pinIndicator, String pin) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException {
        lookupSMSAuthenticator(authenticator.getPrincipal().getGuid());
        byPrincipal.put(authenticator.getPrincipal().getGuid(), withPin(authenticator.copy(), pinIndicator, pin));
    }

    public synchronized void setSMSPin(GUID principal, String pin) throws ConcurrentUpdateException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        lookupSMSAuthenticator(principal);
        withPin(byPrincipal.get(principal), PinIndicator.SET_PERM_PIN, pin);
    }

    private static SMSAuthenticator withPin(SMSAuthenticator a, PinIndicator pinIndicator, String pin) throws InvalidArgumentException {
        if (pinIndicator == PinIndicator.SET_PERM_PIN || pinIndicator == PinIndicator.SET_TEMP_PIN) {
            if (pin == null || pin.trim().isEmpty()) {
                throw new InvalidArgumentException("A PIN is needed", "INVALID_SMS_PIN");
            }
            a.setPin(pin);
            a.setTemporaryPin(pinIndicator == PinIndicator.SET_TEMP_PIN);
        } else if (pinIndicator == PinIndicator.CLEAR_PIN) {
            a.setPin(null);
        }
        return a;
    }
}
