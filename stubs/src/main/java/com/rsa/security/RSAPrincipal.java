// Stand-in for the host's com.rsa.security.RSAPrincipal: a signed-in user's login name and GUID.
package com.rsa.security;

import com.rsa.common.GUID;
import java.io.Serializable;
import java.security.Principal;

public class RSAPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final GUID guid;

    public RSAPrincipal(String name, GUID guid, Object identitySource, Object securityDomain) {
        this.name = name;
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public GUID getGuid() {
        return guid;
    }

    public boolean equals(Object o) {
        return o instanceof RSAPrincipal && String.valueOf(guid).equals(String.valueOf(((RSAPrincipal) o).guid));
    }

    public int hashCode() {
        return String.valueOf(guid).hashCode();
    }
}
