// Stand-in for the host's com.rsa.ims.admin.Principal: a user of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import java.io.Serializable;

public class Principal implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID guid;
    private String userID;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private GUID identitySource;
    private GUID securityDomain;
    private boolean enabled = true;
    private boolean lockoutFlag;

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public GUID getIdentitySource() {
        return identitySource;
    }

    public void setIdentitySource(GUID identitySource) {
        this.identitySource = identitySource;
    }

    public GUID getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLockoutFlag() {
        return lockoutFlag;
    }

    public void setLockoutFlag(boolean lockoutFlag) {
        this.lockoutFlag = lockoutFlag;
    }

    private static final DomainObjectType PRINCIPAL = new DomainObjectType("PRINCIPAL", 1) {
    };
    private int rowVersion;

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    public DomainObjectDetails getDomainObjectDetails() {
        return new SimpleDomainObjectDetails(PRINCIPAL, guid.getTypedGuid(), userID, securityDomain, identitySource);
    }
}
