// Stand-in for the host's on-demand authenticator factory (com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorFactory):
// a new authenticator whose destinations come from the principal's attributes named by the on-demand configuration.
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationLocator;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import java.util.Date;

public class SMSAuthenticatorFactory {
    private SMSConfigurationLocator configurationLocator;

    public void setConfigurationLocator(SMSConfigurationLocator configurationLocator) {
        this.configurationLocator = configurationLocator;
    }

    public SMSAuthenticator buildNewSMSAuthenticator(Principal principal, Date expiration) throws GUID.UnknownGUIDTypeException {
        SMSConfiguration config = configurationLocator.loadSMSConfigurationForIdentitySource(null);
        SMSAuthenticator a = new SMSAuthenticator();
        a.setId(GUID.parse("am:sms-" + principal.getGuid().getId()));
        a.setPrincipal(principal);
        a.setExpiration(expiration);
        a.setSMSDestination(new SMSDestinationData(config.getSMSDestinationAttribute(), null));
        a.setSMTPDestination(new SMSDestinationData(config.getSMTPDestinationAttribute(),
                "email".equals(config.getSMTPDestinationAttribute()) ? principal.getEmail() : null));
        return a;
    }
}
