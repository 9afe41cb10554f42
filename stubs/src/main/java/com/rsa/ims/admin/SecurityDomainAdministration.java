// Stand-in for the host's com.rsa.ims.admin.SecurityDomainAdministration: the realm and its security domains.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.host.HostStore;
import java.util.Collection;

public class SecurityDomainAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    /** The domain and all domains below it. */
    public Collection<GUID> trustedGetRelations(GUID domain) throws DataNotFoundException {
        return store.domainAndDescendants(domain);
    }

    /** The realm that an identity source is linked to. */
    public GUID trustedGetDomainRelation(GUID identitySource) throws DataNotFoundException {
        IdentitySource s = store.findIdentitySource(identitySource);
        if (s == null) {
            throw new DataNotFoundException("Identity source not found: " + identitySource, "IDENTITY_SOURCE_NOT_FOUND");
        }
        return s.getRealm();
    }

    /** The realm (top-level domain) above the domain. */
    public GUID getSecurityDomainRootId(GUID domain) throws DataNotFoundException {
        java.util.List<GUID> up = store.domainAndAncestors(domain);
        if (up.isEmpty()) {
            throw new DataNotFoundException("Security domain not found: " + domain, "SECURITY_DOMAIN_NOT_FOUND");
        }
        return up.get(up.size() - 1);
    }
}
