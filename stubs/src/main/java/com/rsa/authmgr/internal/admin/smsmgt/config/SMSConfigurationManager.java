// Stand-in for the host's com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager: the on-demand
// tokencode settings of a realm; the stand-in has one set, the host data's "sms", for every realm.
package com.rsa.authmgr.internal.admin.smsmgt.config;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.host.HostStore;

public class SMSConfigurationManager {
    private HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public SMSConfiguration lookup(GUID realm) throws DataNotFoundException {
        if (store.findSecurityDomain(realm) == null || store.getData("sms").isMissingNode()) {
            throw new DataNotFoundException("No on-demand tokencode settings for " + realm, "SMS_CONFIGURATION_NOT_FOUND");
        }
        return new SMSConfiguration(store.getData("sms"));
    }
}
