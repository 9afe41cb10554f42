// Stand-in for the host's com.rsa.ims.admin.PrincipalAdministration: users of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import java.util.HashMap;
import java.util.Map;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.host.HostStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.springframework.util.SerializationUtils;

public class PrincipalAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public Principal lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        Principal p = store.findPrincipal(guid);
        if (p == null) {
            throw new DataNotFoundException("Principal not found: " + guid, "PRINCIPAL_NOT_FOUND");
        }
        return p;
    }

    /** Deletes the user, as the host's console does. */
    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        store.getPrincipals().remove(lookup(guid));
    }

    /** A copy of the user, without a rights check; the identity source may be null (any). */
    public Principal trustedLookup(GUID identitySource, GUID guid) throws DataNotFoundException {
        Principal p = guid == null ? null : store.findPrincipal(guid);
        if (p == null || identitySource != null && !identitySource.equals(p.getIdentitySource())) {
            throw new DataNotFoundException("Principal not found: " + guid, "PRINCIPAL_NOT_FOUND");
        }
        return (Principal) SerializationUtils.deserialize(SerializationUtils.serialize(p));
    }

    public Principal trustedLookup(GUID guid) throws DataNotFoundException {
        return trustedLookup(null, guid);
    }

    /** The users of the identity source with this user ID (case ignored). */
    public Principal[] trustedSearchByUID(String userID, GUID identitySource) throws DataNotFoundException {
        List<Principal> found = new ArrayList<Principal>();
        for (Principal p : store.getPrincipals()) {
            if (p.getUserID().equalsIgnoreCase(userID) && p.getIdentitySource().equals(identitySource)) {
                found.add(trustedLookup(p.getGuid()));
            }
        }
        return found.toArray(new Principal[found.size()]);
    }

    public Principal[] trustedSearchByUID(String userID, GUID identitySource, boolean includeUnregistered) throws DataNotFoundException {
        return trustedSearchByUID(userID, identitySource);
    }

    /** Adds a copy of the user to the identity source, with its password hashed; gives its new GUID. */
    public GUID add(GUID securityDomain, GUID identitySource, Principal principal)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException {
        if (store.findSecurityDomain(securityDomain) == null || store.findIdentitySource(identitySource) == null) {
            throw new DataNotFoundException("Unknown security domain or identity source", "PRINCIPAL_BAD_PARENT");
        }
        if (principal.getUserID() == null || principal.getUserID().trim().isEmpty()) {
            throw new InvalidArgumentException("User ID required", "PRINCIPAL_LOGINUID_REQUIRED");
        }
        if (trustedSearchByUID(principal.getUserID(), identitySource).length > 0) {
            throw new DuplicateDataException("User ID exists: " + principal.getUserID(), "DUPLICATE_PRINCIPAL");
        }
        Principal p = (Principal) SerializationUtils.deserialize(SerializationUtils.serialize(principal));
        p.setGuid(new IMSGUID());
        p.setSecurityDomain(securityDomain);
        p.setIdentitySource(identitySource);
        if (p.getPassword() != null) {
            p.setPassword(store.getPasswordHandler().hashPassword(p.getPassword(), null, null, null));
            p.setChangePasswordDate(new Date());
        }
        store.getPrincipals().add(p);
        return p.getGuid();
    }

    /** Applies the changes (1 add, 2 replace, 3 remove) to core or extended attributes; refuses a stale row version. */
    public void update(GUID identitySource, long rowVersion, GUID guid, Modification[] modifications) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException {
        trustedLookup(identitySource, guid);
        Principal p = store.findPrincipal(guid);
        if (p.getRowVersion() != rowVersion) {
            throw new ConcurrentUpdateException("Principal changed meanwhile: " + guid, "CONCURRENT_UPDATE");
        }
        for (Modification m : modifications) {
            String value = m.isOperationRemove() || m.getValue() == null ? null : m.getValue().toString();
            switch (m.getName()) {
            case "FIRST_NAME": p.setFirstName(value); break;
            case "MIDDLE_NAME": p.setMiddleName(value); break;
            case "LAST_NAME": p.setLastName(value); break;
            case "EMAIL": p.setEmail(value); break;
            case "CERT_DN": p.setCertDN(value); break;
            case "LOCKOUT_FLAG": p.setLockoutFlag(Boolean.TRUE.equals(m.getValue())); break;
            case "START_DATE": p.setStartDate((Date) m.getValue()); break;
            case "OWNER_ID": p.setSecurityDomain(domain(value)); break;
            case "LOGINUID":
                for (Principal other : trustedSearchByUID(value, p.getIdentitySource())) {
                    if (!other.getGuid().equals(p.getGuid())) {
                        throw new DuplicateDataException("User ID exists: " + value, "DUPLICATE_PRINCIPAL");
                    }
                }
                p.setUserID(value);
                break;
            case "PASSWORD":
                if (p.getPassword() != null) {
                    p.getPasswordHistory().add(p.getPassword());
                }
                p.setPassword(value == null ? null : store.getPasswordHandler().hashPassword(value, null, null, null));
                p.setChangePasswordDate(new Date());
                break;
            default:
                updateExtended(p, m);
            }
        }
        p.setRowVersion(rowVersion + 1);
    }

    /** The security domain with this id (GUID.toString() form). */
    private GUID domain(String id) throws InvalidArgumentException {
        for (SecurityDomain d : store.getSecurityDomains()) {
            if (d.getGuid().getId().equals(id)) {
                return d.getGuid();
            }
        }
        throw new InvalidArgumentException("Unknown security domain: " + id, "PRINCIPAL_SECURITYDOMAIN_NOT_FOUND");
    }

    private static void updateExtended(Principal p, Modification m) {
        List<Attribute> attributes = new ArrayList<Attribute>(Arrays.asList(p.getAttributes()));
        Attribute a = null;
        for (Attribute each : attributes) {
            a = m.getName().equals(each.getName()) ? each : a;
        }
        if (a == null) {
            a = new Attribute();
            a.setName(m.getName());
            a.setValues(new Object[0]);
            attributes.add(a);
        }
        List<Object> values = new ArrayList<Object>(m.isOperationAdd() ? Arrays.asList(a.getValues()) : new ArrayList<Object>());
        if (!m.isOperationRemove()) {
            values.addAll(Arrays.asList(m.getValues()));
        }
        a.setValues(values.toArray());
        if (values.isEmpty()) {
            attributes.remove(a);
        }
        p.setAttributes(attributes.toArray(new Attribute[attributes.size()]));
    }

    public Principal lookup(GUID identitySource, GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        Principal p = lookup(guid);
        if (identitySource != null && !identitySource.equals(p.getIdentitySource())) {
            throw new DataNotFoundException("Principal not found: " + guid, "PRINCIPAL_NOT_FOUND");
        }
        return p;
    }

    public Principal trustedLookup(GUID identitySource, GUID guid, boolean includeAttributes, boolean includeUnregistered) throws DataNotFoundException {
        return trustedLookup(identitySource, guid);
    }

    /** The users of the identity source matching the filter (on LOGINUID, FIRST_NAME, LAST_NAME, EMAIL), at most limit. */
    public Principal[] search(GUID identitySource, Filter filter, int limit, String[] attributeNames) throws DataNotFoundException {
        List<Principal> found = new ArrayList<Principal>();
        for (Principal p : store.getPrincipals()) {
            Map<String, Object> a = new HashMap<String, Object>();
            a.put("LOGINUID", p.getUserID());
            a.put("FIRST_NAME", p.getFirstName());
            a.put("LAST_NAME", p.getLastName());
            a.put("EMAIL", p.getEmail());
            if (identitySource.equals(p.getIdentitySource()) && filter.matches(a) && found.size() < limit) {
                found.add(trustedLookup(p.getGuid()));
            }
        }
        return found.toArray(new Principal[found.size()]);
    }
}
