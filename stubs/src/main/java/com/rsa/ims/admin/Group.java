// Stand-in for the host's com.rsa.ims.admin.Group: a group of the identity store, with its members.
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID guid;
    private String name;
    private String description;
    private GUID identitySource;
    private GUID securityDomain;
    private final List<GUID> members = new ArrayList<GUID>();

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

    public GUID getIdentitySource() {
        return identitySource;
    }

    public void setIdentitySource(GUID identitySource) {
        this.identitySource = identitySource;
    }

    public GUID getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }

    public List<GUID> getMembers() {
        return members;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
