// Stand-in for the host's com.rsa.ims.authn.data.AuthenticationConfigDataDTO: the authentication configuration with
// the console's authentication policy, as the services exchange it.
package com.rsa.ims.authn.data;

import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import java.io.Serializable;

public class AuthenticationConfigDataDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean autoRegEnabled;
    private boolean allowDuplicatedUserIds;
    private String sdconfFileName;
    private boolean ldapProxyMethodEnabled;
    private boolean securIdProxyMethodEnabled;
    private RuntimeAuthenticationPolicy consoleRuntimeAuthPolicy;

    public boolean isAutoRegEnabled() {
        return autoRegEnabled;
    }

    public void setAutoRegEnabled(boolean autoRegEnabled) {
        this.autoRegEnabled = autoRegEnabled;
    }

    public boolean isAllowDuplicatedUserIds() {
        return allowDuplicatedUserIds;
    }

    public void setAllowDuplicatedUserIds(boolean allowDuplicatedUserIds) {
        this.allowDuplicatedUserIds = allowDuplicatedUserIds;
    }

    public String getSdconfFileName() {
        return sdconfFileName;
    }

    public void setSdconfFileName(String sdconfFileName) {
        this.sdconfFileName = sdconfFileName;
    }

    public boolean isLdapProxyMethodEnabled() {
        return ldapProxyMethodEnabled;
    }

    public void setLdapProxyMethodEnabled(boolean ldapProxyMethodEnabled) {
        this.ldapProxyMethodEnabled = ldapProxyMethodEnabled;
    }

    public boolean isSecurIdProxyMethodEnabled() {
        return securIdProxyMethodEnabled;
    }

    public void setSecurIdProxyMethodEnabled(boolean securIdProxyMethodEnabled) {
        this.securIdProxyMethodEnabled = securIdProxyMethodEnabled;
    }

    public RuntimeAuthenticationPolicy getConsoleRuntimeAuthPolicy() {
        return consoleRuntimeAuthPolicy;
    }

    public void setConsoleRuntimeAuthPolicy(RuntimeAuthenticationPolicy consoleRuntimeAuthPolicy) {
        this.consoleRuntimeAuthPolicy = consoleRuntimeAuthPolicy;
    }
}
