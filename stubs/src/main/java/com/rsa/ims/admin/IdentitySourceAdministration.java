// Stand-in for the host's com.rsa.ims.admin.IdentitySourceAdministration: the identity sources of the store.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.host.HostStore;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import java.util.ArrayList;
import java.util.List;

public class IdentitySourceAdministration {
    protected HostStore store;
    protected Publisher publisher;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public IdentitySource trustedLookup(GUID guid) throws DataNotFoundException {
        IdentitySource s = store.findIdentitySource(guid);
        if (s == null) {
            throw new DataNotFoundException("Identity source not found: " + guid, "IDENTITY_SOURCE_NOT_FOUND");
        }
        return s;
    }

    public IdentitySource lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        return trustedLookup(guid);
    }

    public IdentitySource[] getIdentitySources() {
        return store.getIdentitySources().toArray(new IdentitySource[0]);
    }

    /** The identity sources linked to the realm of the security domain. */
    public IdentitySource[] getIdentitySources(GUID securityDomain) throws DataNotFoundException {
        GUID realm = securityDomain;
        for (SecurityDomain d = store.findSecurityDomain(realm); d != null && d.getParent() != null; d = store.findSecurityDomain(realm)) {
            realm = d.getParent();
        }
        if (store.findSecurityDomain(realm) == null) {
            throw new DataNotFoundException("Security domain not found: " + securityDomain, "SECURITY_DOMAIN_NOT_FOUND");
        }
        List<IdentitySource> result = new ArrayList<IdentitySource>();
        for (IdentitySource s : store.getIdentitySources()) {
            if (realm.equals(s.getRealm())) {
                result.add(s);
            }
        }
        return result.toArray(new IdentitySource[result.size()]);
    }

    /** Deletes the identity source and publishes the deletion. */
    public void delete(GUID guid) throws DataNotFoundException, PublicationException {
        store.getIdentitySources().remove(trustedLookup(guid));
        publisher.broadcast(new DomainObjectEvent((byte) 11, "IdentitySource", guid.toString(), System.currentTimeMillis()));
    }

    /** All identity sources of the store (the bulk job asks with true). */
    public IdentitySource[] getIdentitySources(boolean all) {
        return getIdentitySources();
    }
}
