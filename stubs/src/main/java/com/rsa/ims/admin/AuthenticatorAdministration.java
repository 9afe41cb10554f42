// Stand-in for the host's com.rsa.ims.admin.AuthenticatorAdministration: the server's authentication methods
// (1 = LDAP proxy, 2 = SecurID proxy), enabled or not as the host data's "authenticators" say.
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.host.HostStore;

public class AuthenticatorAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public Authenticator trustedGetAuthenticator(int type) throws DataNotFoundException {
        if (!store.getData("authenticators").has(String.valueOf(type))) {
            throw new DataNotFoundException("Authenticator not found: " + type, "AUTHENTICATOR_NOT_FOUND");
        }
        return new Authenticator(store.getData("authenticators").path(String.valueOf(type)).asBoolean());
    }

    public static class Authenticator {
        private final boolean enabled;

        Authenticator(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
