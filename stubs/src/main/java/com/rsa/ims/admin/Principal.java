// Stand-in for the host's com.rsa.ims.admin.Principal: a user of the identity store.
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
    private String middleName;
    private String certDN;
    private Attribute[] attributes = new Attribute[0];
    private Date startDate;
    private long rowVersion;
    private Date changePasswordDate;
    private boolean registrationFlag;
    private Map securityQuestionsAnswers;
    private String securityQuestionsLocaleLanguage;
    private String securityQuestionsLocaleCountry;
    private Integer securityQuestionsRequiredAuthn;
    private final List<String> passwordHistory = new ArrayList<String>();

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

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setCertDN(String certDN) {
        this.certDN = certDN;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /** Grows with each update, so that an update made from a stale copy is refused. */
    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public Date getChangePasswordDate() {
        return changePasswordDate;
    }

    public void setChangePasswordDate(Date changePasswordDate) {
        this.changePasswordDate = changePasswordDate;
    }

    public boolean isRegistrationFlag() {
        return registrationFlag;
    }

    public void setSecurityQuestionsAnswers(Map securityQuestionsAnswers) {
        this.securityQuestionsAnswers = securityQuestionsAnswers;
    }

    public void setSecurityQuestionsLocaleLanguage(String language) {
        this.securityQuestionsLocaleLanguage = language;
    }

    public void setSecurityQuestionsLocaleCountry(String country) {
        this.securityQuestionsLocaleCountry = country;
    }

    public void setSecurityQuestionsRequiredAuthn(Integer required) {
        this.securityQuestionsRequiredAuthn = required;
    }

    /** The hashes of the passwords the user had before the current one, oldest first. */
    public List<String> getPasswordHistory() {
        return passwordHistory;
    }

    private static final DomainObjectType PRINCIPAL = new DomainObjectType("PRINCIPAL", 1) {
    };

    public DomainObjectDetails getDomainObjectDetails() {
        return new SimpleDomainObjectDetails(PRINCIPAL, guid.getTypedGuid(), userID, securityDomain, identitySource);
    }
}
