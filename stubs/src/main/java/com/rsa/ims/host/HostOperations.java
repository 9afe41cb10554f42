// The host's own operations that a line of the start's input may name, as the host's console or scheduler
// would run them (deleting host objects, running a batch job, ...). Each runs as the line's login.
package com.rsa.ims.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.security.auth.Subject;
import com.rsa.security.SecurityContext;

public final class HostOperations {
    private HostOperations() {
    }

    public static Object run(final String name, final JsonNode input, Subject subject) throws Exception {
        return SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                switch (name) {
                case "tokens":
                    return tokens(input);
                case "principal":
                    return principal(input);
                default:
                    throw new LocalizableException("Unknown operation: " + name, "UNKNOWN_OPERATION", new Object[] { name });
                }
            }
        });
    }

    /** The tokens of a user (input: principal), as the token administration holds them. */
    static Object tokens(JsonNode input) throws Exception {
        TokenAdministration admin = (TokenAdministration) ComponentUtils.getBean("TokenAdministration");
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Token t : admin.lookupPrincipal(GUID.parse(input.path("principal").asText()))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("serialNumber", t.getSerialNumber());
            m.put("enabled", t.isEnabled());
            m.put("pinSet", t.isPinSet());
            m.put("newPinMode", t.isNewPinMode());
            m.put("badTokenCodeCount", t.getBadTokenCodeCount());
            m.put("nextTokenCodeMode", t.isNextTokenCodeMode());
            result.add(m);
        }
        return result;
    }

    /** A user's account state (input: principal). */
    static Object principal(JsonNode input) throws Exception {
        Principal p = ((PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration")).lookup(GUID.parse(input.path("principal").asText()));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userID", p.getUserID());
        m.put("enabled", p.isEnabled());
        m.put("lockoutFlag", p.isLockoutFlag());
        return m;
    }
}
