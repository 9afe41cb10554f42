// Stand-in for the host's com.rsa.ims.da.Authorization: what the current subject may do, from the administrative
// roles it holds in the identity store. "ALL" (the root permission) is the super administrator's.
package com.rsa.ims.da;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.host.HostStore;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import java.util.ArrayList;
import java.util.List;

public class Authorization {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public boolean isSystemOrSuperAdmin() {
        return SecurityContext.isSystem(SecurityContext.getCurrentSubject()) || store.isSuperAdmin(currentGuid());
    }

    /** Whether the subject holds the permission (e.g. "APPROVE") on every resource, in the resource's domain. */
    public boolean checkAccess(String permission, ResourceData[] resources) {
        if (isSystemOrSuperAdmin()) {
            return true;
        }
        for (ResourceData r : resources) {
            if (!holds(permission + "_" + r.getAdminResource(), r.getSecurityDomain())) {
                return false;
            }
        }
        return true;
    }

    /** The domains in which the subject may view the resource. */
    public GUID[] filterVisibleDomains(String resource, GUID identitySource, GUID[] domains) {
        List<GUID> visible = new ArrayList<GUID>();
        for (GUID d : domains) {
            if (isSystemOrSuperAdmin() || holds("VIEW_" + resource, d)) {
                visible.add(d);
            }
        }
        return visible.toArray(new GUID[visible.size()]);
    }

    private boolean holds(String permissionName, GUID domain) {
        GUID me = currentGuid();
        for (AdminRole role : store.getAdminRoles()) {
            if (!role.getPrincipals().contains(me)) {
                continue;
            }
            for (Permission p : role.getPermissions()) {
                if (p.getPermissionType().equals(PermissionType.getPermissionType(permissionName)) && inScope(role, domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean inScope(AdminRole role, GUID domain) {
        if (domain == null || role.getSecurityDomainScope() == null) {
            return domain == null;
        }
        for (GUID scope : role.getSecurityDomainScope()) {
            if (store.domainAndDescendants(scope).contains(domain)) {
                return true;
            }
        }
        return false;
    }

    private static GUID currentGuid() {
        return ((RSAPrincipal) SecurityContext.getCurrentPrincipal()).getGuid();
    }
}
