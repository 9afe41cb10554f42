// Stand-in for the host's com.rsa.ims.authn.impl.LDAPPasswordProxyAuthenticationMethod: checks a user's password in
// the directory. The stand-in's directory is the identity store, which keeps the password's salted hash.
package com.rsa.ims.authn.impl;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.host.HostStore;
import com.rsa.ims.security.utils.PasswordHandler;

public class LDAPPasswordProxyAuthenticationMethod {
    protected ConnectionManager connectionManager;
    protected AuthenticationObjectLocator authenticationObjectLocator;

    public void setConnectionManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public void setAuthenticationObjectLocator(AuthenticationObjectLocator authenticationObjectLocator) {
        this.authenticationObjectLocator = authenticationObjectLocator;
    }

    public boolean checkPassword(Principal principal, String password) throws AuthenticationException {
        Principal entry = HostStore.getInstance().findPrincipal(principal.getGuid());
        if (entry == null) {
            throw new AuthenticationException("No directory entry for " + principal.getUserID(), "AUTHN_FAILURE_PRINCIPAL_NOT_FOUND");
        }
        return ((PasswordHandler) ComponentUtils.getBean("PasswordHandler")).hashAndCompare(password, entry.getPassword(), null);
    }
}
