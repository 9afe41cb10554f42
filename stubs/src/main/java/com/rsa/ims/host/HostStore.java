// The identity store of the host's stand-in: realm, security domains, identity sources, users, groups and
// administrative roles, kept in memory, loaded at start from the JSON data file host-data.json (classpath).
package com.rsa.ims.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.security.utils.PasswordHandler;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostStore {
    private static HostStore instance;

    private static final String DATA_FILE = "host-data.json";
    private PasswordHandler passwordHandler;
    private JsonNode data;
    private final List<SecurityDomain> securityDomains = new ArrayList<SecurityDomain>();
    private final List<IdentitySource> identitySources = new ArrayList<IdentitySource>();
    private final List<Principal> principals = new ArrayList<Principal>();
    private final List<Group> groups = new ArrayList<Group>();
    private final List<AdminRole> adminRoles = new ArrayList<AdminRole>();
    private final Map<String, String> serverAccessInfo = new LinkedHashMap<String, String>();
    private final Map<String, String> configuration = new LinkedHashMap<String, String>();

    public static HostStore getInstance() {
        return instance;
    }

    public void setPasswordHandler(PasswordHandler passwordHandler) {
        this.passwordHandler = passwordHandler;
    }

    public void init() throws Exception {
        try (InputStream in = HostStore.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            data = new ObjectMapper().readTree(in);
        }
        for (JsonNode n : data.path("securityDomains")) {
            SecurityDomain d = new SecurityDomain();
            d.setGuid(guid(n, "guid"));
            d.setName(n.path("name").asText());
            d.setParent(guid(n, "parent"));
            d.setDescription(n.path("description").asText(null));
            securityDomains.add(d);
        }
        for (JsonNode n : data.path("identitySources")) {
            IdentitySource s = new IdentitySource();
            s.setGuid(guid(n, "guid"));
            s.setName(n.path("name").asText());
            s.setRealm(guid(n, "realm"));
            s.setSrcType(n.path("srcType").asInt(IdentitySource.INTERNAL));
            s.setRuntimeOnly(n.path("runtimeOnly").asBoolean());
            s.setPrincipalPasswordDisabled(n.path("principalPasswordDisabled").asBoolean());
            s.setDescription(n.path("description").asText(null));
            s.setReadOnly(n.path("readOnly").asBoolean());
            identitySources.add(s);
        }
        for (JsonNode n : data.path("principals")) {
            Principal p = new Principal();
            p.setGuid(guid(n, "guid"));
            p.setUserID(n.path("userID").asText());
            p.setFirstName(n.path("firstName").asText(null));
            p.setLastName(n.path("lastName").asText(null));
            p.setEmail(n.path("email").asText(null));
            if (n.hasNonNull("password")) {
                p.setPassword(passwordHandler.hashPassword(n.path("password").asText(), null, null, null));
            }
            p.setIdentitySource(guid(n, "identitySource"));
            p.setSecurityDomain(guid(n, "securityDomain"));
            p.setLockoutFlag(n.path("lockoutFlag").asBoolean());
            principals.add(p);
        }
        for (JsonNode n : data.path("groups")) {
            Group g = new Group();
            g.setGuid(guid(n, "guid"));
            g.setName(n.path("name").asText());
            g.setIdentitySource(guid(n, "identitySource"));
            g.setSecurityDomain(guid(n, "securityDomain"));
            g.setDescription(n.path("description").asText(null));
            for (JsonNode m : n.path("members")) {
                g.getMembers().add(GUID.parse(m.asText()));
            }
            groups.add(g);
        }
        for (JsonNode n : data.path("adminRoles")) {
            AdminRole r = new AdminRole();
            r.setGuid(guid(n, "guid"));
            r.setName(n.path("name").asText());
            r.setSecurityDomain(guid(n, "securityDomain"));
            r.setSecurityDomainScope(guids(n.path("securityDomainScope")));
            r.setIdentitySourceScope(guids(n.path("identitySourceScope")));
            List<Permission> permissions = new ArrayList<Permission>();
            for (JsonNode m : n.path("permissions")) {
                permissions.add(new Permission(PermissionType.getPermissionType(m.asText())));
            }
            r.setPermissions(permissions.toArray(new Permission[permissions.size()]));
            for (JsonNode m : n.path("principals")) {
                r.getPrincipals().add(GUID.parse(m.asText()));
            }
            adminRoles.add(r);
        }
        copy(data.path("serverAccessInfo"), serverAccessInfo);
        copy(data.path("configuration"), configuration);
        instance = this;
    }

    /** The raw section of the data file, for the parts of the stand-in that load their own objects. */
    public JsonNode getData(String section) {
        return data.path(section);
    }

    public static GUID guid(JsonNode node, String field) throws GUID.UnknownGUIDTypeException {
        return node.hasNonNull(field) ? GUID.parse(node.path(field).asText()) : null;
    }

    public static GUID[] guids(JsonNode array) throws GUID.UnknownGUIDTypeException {
        GUID[] result = new GUID[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = GUID.parse(array.get(i).asText());
        }
        return result;
    }

    private static void copy(JsonNode object, Map<String, String> into) {
        for (Iterator<Map.Entry<String, JsonNode>> it = object.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            into.put(e.getKey(), e.getValue().asText());
        }
    }

    public PasswordHandler getPasswordHandler() {
        return passwordHandler;
    }

    public List<SecurityDomain> getSecurityDomains() {
        return securityDomains;
    }

    public List<IdentitySource> getIdentitySources() {
        return identitySources;
    }

    public List<Principal> getPrincipals() {
        return principals;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<AdminRole> getAdminRoles() {
        return adminRoles;
    }

    public Map<String, String> getServerAccessInfo() {
        return serverAccessInfo;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    public SecurityDomain findSecurityDomain(GUID guid) {
        for (SecurityDomain d : securityDomains) {
            if (d.getGuid().equals(guid)) {
                return d;
            }
        }
        return null;
    }

    public IdentitySource findIdentitySource(GUID guid) {
        for (IdentitySource s : identitySources) {
            if (s.getGuid().equals(guid)) {
                return s;
            }
        }
        return null;
    }

    public Principal findPrincipal(GUID guid) {
        for (Principal p : principals) {
            if (p.getGuid().getId().equals(guid.getId())) {
                return p;
            }
        }
        return null;
    }

    public Principal findPrincipalByUserID(String userID) {
        for (Principal p : principals) {
            if (p.getUserID().equalsIgnoreCase(userID)) {
                return p;
            }
        }
        return null;
    }

    /** Whether the principal holds a role with the root permission. */
    public boolean isSuperAdmin(GUID principal) {
        for (AdminRole r : adminRoles) {
            if (r.isSuperAdminRole() && r.getPrincipals().contains(principal)) {
                return true;
            }
        }
        return false;
    }

    /** The domain and every domain below it. */
    public List<GUID> domainAndDescendants(GUID domain) {
        List<GUID> result = new ArrayList<GUID>();
        result.add(domain);
        for (int i = 0; i < result.size(); i++) {
            for (SecurityDomain d : securityDomains) {
                if (result.get(i).equals(d.getParent()) && !result.contains(d.getGuid())) {
                    result.add(d.getGuid());
                }
            }
        }
        return result;
    }

    /** The domain and the domains above it, nearest first. */
    public List<GUID> domainAndAncestors(GUID domain) {
        List<GUID> result = new ArrayList<GUID>();
        for (SecurityDomain d = findSecurityDomain(domain); d != null && !result.contains(d.getGuid()); d = findSecurityDomain(d.getParent())) {
            result.add(d.getGuid());
        }
        return result;
    }
}
