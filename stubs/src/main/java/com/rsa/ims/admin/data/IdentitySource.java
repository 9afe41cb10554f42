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
    private boolean readOnly;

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

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
