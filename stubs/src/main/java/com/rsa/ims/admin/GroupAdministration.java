// Stand-in for the host's com.rsa.ims.admin.GroupAdministration: groups of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.search.Filter;
import com.rsa.ims.host.HostStore;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdministration {
    protected HostStore store;

    protected Publisher publisher;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /** Deletes the group and publishes the deletion. */
    public void delete(GUID guid) throws DataNotFoundException, PublicationException {
        if (!store.getGroups().removeIf(g -> g.getGuid().equals(guid))) {
            throw new DataNotFoundException("Group not found: " + guid, "GROUP_NOT_FOUND");
        }
        publisher.broadcast(new DomainObjectEvent((byte) 11, "Group", guid.toString(), System.currentTimeMillis()));
    }

    /** Groups of the identity source (in the domain or below it when subtree is set) that match the filter. */
    public Group[] search(GUID securityDomain, boolean subtree, GUID identitySource, Filter filter, int limit)
            throws InsufficientPrivilegeException, DataNotFoundException {
        List<GUID> domains = subtree ? store.domainAndDescendants(securityDomain) : java.util.Collections.singletonList(securityDomain);
        List<Group> result = new ArrayList<Group>();
        for (Group g : store.getGroups()) {
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("NAME", g.getName());
            if ((identitySource == null || identitySource.equals(g.getIdentitySource()))
                    && (g.getSecurityDomain() == null || domains.contains(g.getSecurityDomain()))
                    && filter.matches(attributes) && result.size() < limit) {
                result.add(g);
            }
        }
        return result.toArray(new Group[result.size()]);
    }

    /** Makes the users of the identity source members of the group; a user already in it is refused unless ignored. */
    public void linkPrincipals(GUID identitySource, GUID group, GUID[] principals, boolean ignoreAlreadyLinked)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, DuplicateDataException {
        Group g = null;
        for (Group each : store.getGroups()) {
            g = each.getGuid().equals(group) && each.getIdentitySource().equals(identitySource) ? each : g;
        }
        if (g == null) {
            throw new DataNotFoundException("Group not found: " + group, "GROUP_NOT_FOUND");
        }
        for (GUID p : principals) {
            if (store.findPrincipal(p) == null || !identitySource.equals(store.findPrincipal(p).getIdentitySource())) {
                throw new DataNotFoundException("Principal not found: " + p, "PRINCIPAL_NOT_FOUND");
            }
            if (g.getMembers().contains(p) && !ignoreAlreadyLinked) {
                throw new DuplicateDataException("Already a member: " + p, "GROUP_MEMBER_EXISTS");
            } else if (!g.getMembers().contains(p)) {
                g.getMembers().add(p);
            }
        }
    }

    /** The groups of the identity source the user is a member of. */
    public GUID[] getMemberOfGroupsForPrincipal(GUID identitySource, GUID principal, boolean direct) {
        List<GUID> result = new ArrayList<GUID>();
        for (Group g : store.getGroups()) {
            if (identitySource.equals(g.getIdentitySource()) && g.getMembers().contains(principal)) {
                result.add(g.getGuid());
            }
        }
        return result.toArray(new GUID[result.size()]);
    }

    public Group lookup(GUID identitySource, GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        for (Group g : store.getGroups()) {
            if (g.getGuid().equals(guid) && identitySource.equals(g.getIdentitySource())) {
                return g;
            }
        }
        throw new DataNotFoundException("Group not found: " + guid, "GROUP_NOT_FOUND");
    }
}
