// Stand-in for the host's value of a token attribute (com.rsa.authmgr.internal.admin.attributemgt.dal.TokenAttributeValue);
// two values are the same when they name the same definition and hold the same value.
package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import java.util.Objects;

public class TokenAttributeValue {
    private GUID attrDefinition;
    private Token amToken;
    private GUID securityDomainId;
    private String value;

    public void setAttrDefinition(GUID attrDefinition) {
        this.attrDefinition = attrDefinition;
    }

    public void setAMToken(Token amToken) {
        this.amToken = amToken;
    }

    public void setSecurityDomainId(GUID securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof TokenAttributeValue && Objects.equals(attrDefinition, ((TokenAttributeValue) o).attrDefinition)
                && Objects.equals(value, ((TokenAttributeValue) o).value);
    }

    public int hashCode() {
        return Objects.hash(attrDefinition, value);
    }
}
