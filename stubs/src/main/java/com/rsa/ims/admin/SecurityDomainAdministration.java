// Stand-in for the host's com.rsa.ims.admin.SecurityDomainAdministration: the realm and its security domains.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.host.HostStore;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityDomainAdministration {
    protected HostStore store;

    protected Publisher publisher;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public SecurityDomain trustedLookup(GUID guid) throws DataNotFoundException {
        SecurityDomain d = store.findSecurityDomain(guid);
        if (d == null) {
            throw new DataNotFoundException("Security domain not found: " + guid, "SECURITY_DOMAIN_NOT_FOUND");
        }
        return d;
    }

    /** The domains matching the filter (on NAME) at the base ("one") or at and below it ("sub"); limit 0 = all. */
    public SecurityDomain[] search(Filter filter, int limit, GUID base, String scope) throws DataNotFoundException {
        List<GUID> within = "sub".equals(scope) ? store.domainAndDescendants(trustedLookup(base).getGuid()) : java.util.Collections.singletonList(base);
        List<SecurityDomain> result = new ArrayList<SecurityDomain>();
        for (SecurityDomain d : store.getSecurityDomains()) {
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("NAME", d.getName());
            if (within.contains(d.getGuid()) && filter.matches(attributes) && (limit <= 0 || result.size() < limit)) {
                result.add(d);
            }
        }
        return result.toArray(new SecurityDomain[result.size()]);
    }

    /** The identity sources linked to the realm. */
    public Collection<GUID> trustedGetIdentitySources(GUID realm) throws DataNotFoundException, InvalidArgumentException {
        if (trustedLookup(realm).getParent() != null) {
            throw new InvalidArgumentException("Not a realm: " + realm, "SECURITY_DOMAIN_NOT_REALM");
        }
        List<GUID> result = new ArrayList<GUID>();
        for (IdentitySource s : store.getIdentitySources()) {
            if (realm.equals(s.getRealm())) {
                result.add(s.getGuid());
            }
        }
        return result;
    }

    /** Deletes the domain and the domains below it, with their roles; a realm's identity sources are unlinked. Publishes the deletion. */
    public void delete(GUID guid) throws DataNotFoundException, PublicationException, InvalidArgumentException, ObjectInUseException {
        SecurityDomain d = trustedLookup(guid);
        List<GUID> removed = store.domainAndDescendants(guid);
        store.getSecurityDomains().removeIf(x -> removed.contains(x.getGuid()));
        store.getAdminRoles().removeIf(r -> removed.contains(r.getSecurityDomain()));
        for (IdentitySource s : store.getIdentitySources()) {
            if (guid.equals(s.getRealm())) {
                s.setRealm(null);
            }
        }
        publisher.broadcast(new DomainObjectEvent((byte) 11, d.getParent() == null ? "RealmDomain" : "SecurityDomain", guid.toString(), System.currentTimeMillis()));
    }

    /** Unlinks the identity source from the realm; published as a modification of the realm. */
    public void unlinkIdentitySource(GUID realm, GUID identitySource) throws DataNotFoundException, InvalidArgumentException, PublicationException {
        IdentitySource s = store.findIdentitySource(identitySource);
        if (s == null || !trustedGetIdentitySources(realm).contains(identitySource)) {
            throw new DataNotFoundException("Identity source not linked to the realm: " + identitySource, "IDENTITY_SOURCE_NOT_FOUND");
        }
        s.setRealm(null);
        publisher.broadcast(new DomainObjectEvent((byte) 12, "RealmDomain", realm.toString(), System.currentTimeMillis()));
    }

    /** The domain and all domains below it. */
    public Collection<GUID> trustedGetRelations(GUID domain) throws DataNotFoundException {
        return store.domainAndDescendants(domain);
    }

    /** The realm that an identity source is linked to. */
    public GUID trustedGetDomainRelation(GUID identitySource) throws DataNotFoundException, InvalidArgumentException {
        if (identitySource == null) {
            throw new InvalidArgumentException("Identity source GUID required", "IDENTITY_SOURCE_GUID_REQUIRED");
        }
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

    /** Creates a realm (a top-level domain) and links the given identity sources to it. */
    public GUID addRealm(String name, Collection<GUID> identitySources) throws DataNotFoundException {
        SecurityDomain realm = new SecurityDomain();
        realm.setGuid(new IMSGUID());
        realm.setName(name);
        for (GUID s : identitySources) {
            if (store.findIdentitySource(s) == null) {
                throw new DataNotFoundException("Identity source not found: " + s, "IDENTITY_SOURCE_NOT_FOUND");
            }
        }
        store.getSecurityDomains().add(realm);
        for (GUID s : identitySources) {
            store.findIdentitySource(s).setRealm(realm.getGuid());
        }
        return realm.getGuid();
    }

    /** The realm (top-level domain) above the domain. */
    public GUID getSecurityDomainRootId(GUID domain) throws DataNotFoundException {
        SecurityDomain d = store.findSecurityDomain(domain);
        if (d == null) {
            throw new DataNotFoundException("Security domain not found: " + domain, "SECURITY_DOMAIN_NOT_FOUND");
        }
        return d.getParent() == null ? d.getGuid() : getSecurityDomainRootId(d.getParent());
    }
}
