// Stand-in for the host's com.rsa.ims.admin.SecurityDomainAdministration: the realm and its security domains.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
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

    public SecurityDomain lookup(GUID guid) throws DataNotFoundException {
        SecurityDomain d = store.findSecurityDomain(guid);
        if (d == null) {
            throw new DataNotFoundException("Security domain not found: " + guid, "SECURITY_DOMAIN_NOT_FOUND");
        }
        return d;
    }

    /** Deletes a security domain that has no domain below it, as the host's console does. */
    public void delete(GUID guid) throws DataNotFoundException, ObjectInUseException {
        SecurityDomain d = lookup(guid);
        if (store.domainAndDescendants(guid).size() > 1) {
            throw new ObjectInUseException("The security domain has domains below it: " + guid, "SECURITY_DOMAIN_NOT_EMPTY");
        }
        store.getSecurityDomains().remove(d);
    }

    /** Creates a realm (a top-level domain) for the given identity sources. */
    public GUID addRealm(String name, Collection<GUID> identitySources) throws DataNotFoundException {
        SecurityDomain realm = new SecurityDomain();
        realm.setGuid(new IMSGUID());
        realm.setName(name);
        realm.setTopLevelId(realm.getGuid());
        for (GUID s : identitySources) {
            if (store.findIdentitySource(s) == null) {
                throw new DataNotFoundException("Identity source not found: " + s, "IDENTITY_SOURCE_NOT_FOUND");
            }
        }
        store.getSecurityDomains().add(realm);
        return realm.getGuid();
    }
}
