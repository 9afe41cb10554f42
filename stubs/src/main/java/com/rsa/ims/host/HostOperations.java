// The host's own operations that a line of the start's input may name, as the host's console or scheduler
// would run them (deleting host objects, running a batch job, ...). Each runs as the line's login.
package com.rsa.ims.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.LocalizableException;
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
                default:
                    throw new LocalizableException("Unknown operation: " + name, "UNKNOWN_OPERATION", new Object[] { name });
                }
            }
        });
    }
}
