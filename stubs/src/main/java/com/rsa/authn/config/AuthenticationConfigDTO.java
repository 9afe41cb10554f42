// Stand-in for the host's com.rsa.authn.config.AuthenticationConfigDTO: the authentication configuration and the
// console's authentication policy (typed GUID, name, expression), as commands carry it.
package com.rsa.authn.config;

import java.io.Serializable;

public class AuthenticationConfigDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean autoRegEnabled;
    private boolean allowDuplicatedUserIds;
    private String sdconfFileName;
    private boolean ldapProxyMethodEnabled;
    private boolean securIdProxyMethodEnabled;
    private String consolePolicyGuid;
    private String consolePolicyName;
    private String consolePolicyExpression;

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

    public String getConsolePolicyGuid() {
        return consolePolicyGuid;
    }

    public void setConsolePolicyGuid(String consolePolicyGuid) {
        this.consolePolicyGuid = consolePolicyGuid;
    }

    public String getConsolePolicyName() {
        return consolePolicyName;
    }

    public void setConsolePolicyName(String consolePolicyName) {
        this.consolePolicyName = consolePolicyName;
    }

    public String getConsolePolicyExpression() {
        return consolePolicyExpression;
    }

    public void setConsolePolicyExpression(String consolePolicyExpression) {
        this.consolePolicyExpression = consolePolicyExpression;
    }
}
