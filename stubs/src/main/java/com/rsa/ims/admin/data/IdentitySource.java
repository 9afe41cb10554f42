// Stand-in for the host's com.rsa.ims.admin.data.IdentitySource: an identity source, linked to a realm.
package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import java.io.Serializable;

public class IdentitySource implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID guid;
    private String name;
    private String description;
    private GUID realm;
    private int srcType = INTERNAL;
    private boolean runtimeOnly;
    private boolean principalPasswordDisabled;
    private boolean readOnly;

    /** Source types: the internal database; any other is a directory (2 Active Directory, 3 Sun ONE, 1 other LDAP). */
    public static final int INTERNAL = 10;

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

    public GUID getRealm() {
        return realm;
    }

    public void setRealm(GUID realm) {
        this.realm = realm;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The security domain of the identity source: the realm it is linked to. */
    public GUID getSecurityDomainGuid() {
        return realm;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public boolean isLDAP() {
        return srcType != INTERNAL;
    }

    public boolean isAD() {
        return srcType == 2;
    }

    public boolean isSunOne() {
        return srcType == 3;
    }

    public boolean isRuntimeOnly() {
        return runtimeOnly;
    }

    public void setRuntimeOnly(boolean runtimeOnly) {
        this.runtimeOnly = runtimeOnly;
    }

    public boolean isPrincipalPasswordDisabled() {
        return principalPasswordDisabled;
    }

    public void setPrincipalPasswordDisabled(boolean disabled) {
        this.principalPasswordDisabled = disabled;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
