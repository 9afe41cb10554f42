// The host's own operations that a line of the start's input may name, as the host's console or scheduler
// would run them (deleting host objects, running a batch job, ...). Each runs as the line's login.
package com.rsa.ims.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import java.util.Arrays;
import java.security.PrivilegedExceptionAction;
import javax.security.auth.Subject;
import com.rsa.security.SecurityContext;

public final class HostOperations {
    private HostOperations() {
    }

    public static Object run(final String name, final JsonNode input, Subject subject) throws Exception {
        return SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                switch (name) {
                case "deletePrincipal":
                    return deletePrincipal(input);
                case "deleteSecurityDomain":
                    return deleteSecurityDomain(input);
                case "addRealm":
                    return addRealm(input);
                default:
                    throw new LocalizableException("Unknown operation: " + name, "UNKNOWN_OPERATION", new Object[] { name });
                }
            }
        });
    }

    /** input: {"guid": "ims:<user id>"}; the identity store deletes the user. */
    static Object deletePrincipal(JsonNode input) throws Exception {
        ((PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration")).delete(new IMSGUID(GUID.parse(input.path("guid").asText()).getId()));
        return "deleted";
    }

    /** input: {"guid": "ims:<domain id>"}; the identity store deletes the security domain. */
    static Object deleteSecurityDomain(JsonNode input) throws Exception {
        ((SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration")).delete(GUID.parse(input.path("guid").asText()));
        return "deleted";
    }

    /** input: {"name": ..., "identitySources": ["ims:<id>", ...]}; gives the new realm's GUID. */
    static Object addRealm(JsonNode input) throws Exception {
        SecurityDomainAdministration admin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
        return admin.addRealm(input.path("name").asText(), Arrays.asList(HostStore.guids(input.path("identitySources")))).getTypedGuid();
    }
}
