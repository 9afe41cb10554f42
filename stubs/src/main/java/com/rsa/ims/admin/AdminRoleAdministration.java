// Stand-in for the host's com.rsa.ims.admin.AdminRoleAdministration: administrative roles.
package com.rsa.ims.admin;

import com.rsa.ims.common.IMSGUID;
import org.springframework.util.SerializationUtils;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.common.search.Filter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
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

    /** The GUIDs of the roles granting one of the permission types whose scope holds the domain (or a domain above it). */
    public List search(GUID securityDomain, PermissionType[] types, boolean includeParents) throws DataNotFoundException {
        List<GUID> result = new ArrayList<GUID>();
        for (AdminRole r : store.getAdminRoles()) {
            boolean granted = false;
            for (Permission p : r.getPermissions()) {
                granted |= Arrays.asList(types).contains(p.getPermissionType());
            }
            for (GUID scope : r.getSecurityDomainScope()) {
                if (granted && (scope.equals(securityDomain) || includeParents && store.domainAndDescendants(scope).contains(securityDomain))
                        && !result.contains(r.getGuid())) {
                    result.add(r.getGuid());
                }
            }
        }
        return result;
    }

    /** The roles of the realm matching the filter (on NAME and SUPER_ADMIN), at most limit. */
    public AdminRole[] search(GUID realm, Filter filter, int limit) {
        List<AdminRole> result = new ArrayList<AdminRole>();
        for (AdminRole r : store.getAdminRoles()) {
            Map<String, Object> a = new HashMap<String, Object>();
            a.put("NAME", r.getName());
            a.put("SUPER_ADMIN", r.isSuperAdminRole());
            if (realm.equals(store.findSecurityDomain(r.getSecurityDomain()).getTopLevelId()) && filter.matches(a) && result.size() < limit) {
                result.add(r);
            }
        }
        return result.toArray(new AdminRole[result.size()]);
    }

    public Principal[] getPrincipalsWithAdminRole(GUID role) {
        List<Principal> result = new ArrayList<Principal>();
        for (AdminRole r : store.getAdminRoles()) {
            for (GUID p : r.getGuid().equals(role) ? r.getPrincipals() : new ArrayList<GUID>()) {
                if (store.findPrincipal(p) != null) {
                    result.add(store.findPrincipal(p));
                }
            }
        }
        return result.toArray(new Principal[result.size()]);
    }
}
