// Stand-in for the host's com.rsa.ims.admin.AdminRoleAdministration: administrative roles.
package com.rsa.ims.admin;

import com.rsa.ims.common.IMSGUID;
import org.springframework.util.SerializationUtils;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.host.HostStore;
import java.util.ArrayList;
import java.util.List;

public class AdminRoleAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public AdminRole[] getAdminRolesForPrincipal(GUID principal) throws DataNotFoundException {
        List<AdminRole> result = new ArrayList<AdminRole>();
        for (AdminRole r : store.getAdminRoles()) {
            if (r.getPrincipals().contains(principal)) {
                result.add(r);
            }
        }
        return result.toArray(new AdminRole[result.size()]);
    }

    /** Stores a copy of the role (the caller may reuse its object) under a new GUID. */
    public GUID add(AdminRole role) {
        AdminRole stored = (AdminRole) SerializationUtils.deserialize(SerializationUtils.serialize(role));
        stored.setGuid(new IMSGUID());
        store.getAdminRoles().add(stored);
        return stored.getGuid();
    }
}
