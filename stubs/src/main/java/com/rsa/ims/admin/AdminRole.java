// Stand-in for the host's com.rsa.ims.admin.AdminRole: an administrative role, its permissions, its scope
// and the principals it is assigned to.
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdminRole implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID guid;
    private String name;
    private String description;
    private boolean delegable;
    private GUID securityDomain;
    private GUID[] securityDomainScope;
    private GUID[] identitySourceScope;
    private Permission[] permissions = new Permission[0];
    private final List<GUID> principals = new ArrayList<GUID>();

    public GUID getKey() {
        return guid;
    }

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDelegable(boolean delegable) {
        this.delegable = delegable;
    }

    public GUID getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }

    public GUID[] getSecurityDomainScope() {
        return securityDomainScope;
    }

    public void setSecurityDomainScope(GUID[] securityDomainScope) {
        this.securityDomainScope = securityDomainScope;
    }

    public GUID[] getIdentitySourceScope() {
        return identitySourceScope;
    }

    public void setIdentitySourceScope(GUID[] identitySourceScope) {
        this.identitySourceScope = identitySourceScope;
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    public void setPermissions(Permission[] permissions) {
        this.permissions = permissions;
    }

    public boolean isSuperAdminRole() {
        for (Permission p : permissions) {
            if (PermissionType.ROOT_PERMISSION.equals(p.getPermissionType())) {
                return true;
            }
        }
        return false;
    }

    public List<GUID> getPrincipals() {
        return principals;
    }
}
