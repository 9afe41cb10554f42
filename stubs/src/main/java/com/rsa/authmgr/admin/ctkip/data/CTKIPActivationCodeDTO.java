// Stand-in for the host's CTKIP activation code of a token (com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO).
package com.rsa.authmgr.admin.ctkip.data;

import java.io.Serializable;

public class CTKIPActivationCodeDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String activationCode;
    private String tokenSerialNum;
    private String securityDomainId;
    private String principalId;
    private boolean tokenEnabled;
    private String tokenSubtype;
    private int tokenType;

    public String getActivationCode() { return activationCode; }
    public void setActivationCode(String activationCode) { this.activationCode = activationCode; }
    public String getTokenSerialNum() { return tokenSerialNum; }
    public void setTokenSerialNum(String tokenSerialNum) { this.tokenSerialNum = tokenSerialNum; }
    public void setSecurityDomainId(String securityDomainId) { this.securityDomainId = securityDomainId; }
    public void setPrincipalId(String principalId) { this.principalId = principalId; }
    public void setTokenEnabled(boolean tokenEnabled) { this.tokenEnabled = tokenEnabled; }
    public void setTokenSubtype(String tokenSubtype) { this.tokenSubtype = tokenSubtype; }
    public void setTokenType(int tokenType) { this.tokenType = tokenType; }
}
