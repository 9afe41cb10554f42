// Stand-in for the host's com.rsa.ims.admin.Permission: one permission type granted by an administrative role.
package com.rsa.ims.admin;

import com.rsa.common.PermissionType;
import java.io.Serializable;

public class Permission implements Serializable {
    private static final long serialVersionUID = 1L;
    private final PermissionType permissionType;

    public Permission(PermissionType permissionType) {
        this.permissionType = permissionType;
    }

    public PermissionType getPermissionType() {
        return permissionType;
    }
}
