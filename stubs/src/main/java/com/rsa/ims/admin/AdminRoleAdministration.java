// Stand-in for the host's com.rsa.ims.admin.AdminRoleAdministration: administrative roles.
package com.rsa.ims.admin;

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
}
