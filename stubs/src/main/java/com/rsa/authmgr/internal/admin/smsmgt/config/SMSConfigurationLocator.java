// Stand-in for the host's on-demand settings locator (com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationLocator):
// one set of settings, the host data's "sms", for every identity source.
package com.rsa.authmgr.internal.admin.smsmgt.config;

import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.host.HostStore;

public class SMSConfigurationLocator {
    private HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public SMSConfiguration loadSMSConfigurationForIdentitySource(IdentitySource identitySource) {
        return store.getData("sms").isMissingNode() ? null : new SMSConfiguration(store.getData("sms"));
    }
}
