// Stand-in for the host's com.rsa.ims.admin.IdentitySourceAdministration: the identity sources of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.host.HostStore;

public class IdentitySourceAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public IdentitySource lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        IdentitySource s = guid == null ? null : store.findIdentitySource(guid);
        if (s == null) {
            throw new DataNotFoundException("Identity source not found: " + guid, "IDENTITY_SOURCE_NOT_FOUND");
        }
        return s;
    }
}
