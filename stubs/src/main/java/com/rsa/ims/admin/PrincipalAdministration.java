// Stand-in for the host's com.rsa.ims.admin.PrincipalAdministration: users of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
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

    /** A lookup without the caller's rights checked. */
    public Principal trustedLookup(GUID guid) throws DataNotFoundException {
        Principal p = guid == null ? null : store.findPrincipal(guid);
        if (p == null) {
            throw new DataNotFoundException("Principal not found: " + guid, "PRINCIPAL_NOT_FOUND");
        }
        return p;
    }

    /** Applies the modifications (LOCKOUT_FLAG, ENABLED) when the row version is the stored one. */
    public void update(GUID identitySource, int rowVersion, GUID guid, Modification[] modifications)
            throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException {
        Principal p = lookup(guid);
        synchronized (p) {
            if (p.getRowVersion() != rowVersion) {
                throw new ConcurrentUpdateException("Principal changed meanwhile: " + guid, "CONCURRENT_UPDATE_ROW_VERSION");
            }
            for (Modification m : modifications) {
                if ("LOCKOUT_FLAG".equals(m.getName())) {
                    p.setLockoutFlag(Boolean.TRUE.equals(m.getValue()));
                } else if ("ENABLED".equals(m.getName())) {
                    p.setEnabled(Boolean.TRUE.equals(m.getValue()));
                } else {
                    throw new InvalidArgumentException("Unknown principal attribute: " + m.getName(), "INVALID_ATTRIBUTE");
                }
            }
            p.setRowVersion(rowVersion + 1);
        }
    }
}
