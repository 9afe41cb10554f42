// Stand-in for the host's com.rsa.ims.admin.IdentitySourceAdministration: the identity sources of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.host.HostStore;
import java.util.ArrayList;
import java.util.List;

public class IdentitySourceAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public IdentitySource trustedLookup(GUID guid) throws DataNotFoundException {
        IdentitySource s = guid == null ? null : store.findIdentitySource(guid);
        if (s == null) {
            throw new DataNotFoundException("Identity source not found: " + guid, "IDENTITY_SOURCE_NOT_FOUND");
        }
        return s;
    }

    /** The identity sources linked to the realm. */
    public IdentitySource[] getIdentitySources(GUID realm) throws InvalidArgumentException, DataNotFoundException {
        List<IdentitySource> result = new ArrayList<IdentitySource>();
        for (IdentitySource s : store.getIdentitySources()) {
            if (s.getRealm().equals(realm)) {
                result.add(s);
            }
        }
        return result.toArray(new IdentitySource[result.size()]);
    }
}
