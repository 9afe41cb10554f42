// Stand-in for the host's com.rsa.ims.admin.PrincipalAdministration: users of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.host.HostStore;

public class PrincipalAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public Principal lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        Principal p = store.findPrincipal(guid);
        if (p == null) {
            throw new DataNotFoundException("Principal not found: " + guid, "PRINCIPAL_NOT_FOUND");
        }
        return p;
    }

    /** Deletes the user, as the host's console does. */
    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        store.getPrincipals().remove(lookup(guid));
    }
}
