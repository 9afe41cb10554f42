// Stand-in for the host's com.rsa.ims.admin.SecurityDomain: a security domain; a realm is a domain without parent.
package com.rsa.ims.admin;

import com.rsa.ims.host.HostStore;
import com.rsa.common.GUID;
import java.io.Serializable;

public class SecurityDomain implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID guid;
    private String name;
    private String description;
    private GUID parent;

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public GUID getKey() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GUID getParent() {
        return parent;
    }

    public void setParent(GUID parent) {
        this.parent = parent;
    }

    /** The realm the domain belongs to: the domain at the top of its parents in the identity store. */
    public GUID getTopLevelId() {
        SecurityDomain top = this;
        while (top != null && top.getParent() != null) {
            top = HostStore.getInstance().findSecurityDomain(top.getParent());
        }
        return top == null ? null : top.getGuid();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
