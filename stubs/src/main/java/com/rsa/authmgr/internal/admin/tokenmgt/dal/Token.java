// Stand-in for the host's AM token record (com.rsa.authmgr.internal.admin.tokenmgt.dal.Token). Lookups hand out
// copies; TokenAdministration.update stores a copy back.
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Token implements Cloneable {
    private static final DomainObjectType TOKEN = new DomainObjectType("AM_TOKEN", 300) {
    };
    private GUID id;
    private String serialNumber;
    private int tokenType;
    private String tokenSubtype;
    private GUID securityDomainId;
    private GUID principalId;
    private boolean enabled;
    private int pinType;
    private String pin;
    private boolean newPinMode;
    private Date pinModifiedDate;
    private GUID lastPolicyPinCheckId;
    private Date lastPolicyPinCheckDate;
    private Date tokenShutdownDate;
    private int replacementMode;
    private String replaceTknSN;
    private int badTokenCodeCount;
    private boolean nextTokenCodeMode;
    private String softidDeviceType;
    private GUID softTokenDeviceTypeId;
    private boolean ctkipCapable;
    private String ctkipActivationCode;
    private byte[] seed;
    private int clockOffset;
    private Set tokenAttrsValues = new HashSet();
    /** Emergency access state: lost, lost mode, mode (1 fixed code, 2 one-time codes), expiry, codes, valid offline data. */
    private boolean tokenLost;
    private int lostMode;
    private int eaMode;
    private Date eaExpiration;
    private String temporaryFixedTokencode;
    private String[] oneTimeTokencodes;
    private boolean validOfflineData;

    public Token copy() {
        try {
            Token t = (Token) super.clone();
            t.tokenAttrsValues = new HashSet(tokenAttrsValues);
            return t;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The attributes a search filter is matched against (upper-case names). */
    public Map<String, Object> searchAttributes() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("PRINCIPALID", principalId == null ? null : principalId.getTypedGuid());
        m.put("TOKENTYPE", tokenType);
        m.put("TOKENSHUTDOWNDATE", tokenShutdownDate);
        m.put("SEEDLENGTH", seed == null ? 0 : seed.length);
        m.put("CTKIPCAPABLE", ctkipCapable);
        m.put("SERIALNUMBER", serialNumber);
        return m;
    }

    public SimpleDomainObjectDetails getSimpleDomainObjectDetails() {
        return new SimpleDomainObjectDetails(TOKEN, id.getTypedGuid(), serialNumber, securityDomainId, null);
    }

    public GUID getId() { return id; }
    public void setId(GUID id) { this.id = id; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public int getTokenType() { return tokenType; }
    public void setTokenType(int tokenType) { this.tokenType = tokenType; }
    public String getTokenSubtype() { return tokenSubtype; }
    public GUID getSecurityDomainId() { return securityDomainId; }
    public void setSecurityDomainId(GUID securityDomainId) { this.securityDomainId = securityDomainId; }
    public GUID getPrincipalId() { return principalId; }
    public void setPrincipalId(GUID principalId) { this.principalId = principalId; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getPinType() { return pinType; }
    public void setPinType(int pinType) { this.pinType = pinType; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public boolean isPinSet() { return pin != null; }
    public boolean isNewPinMode() { return newPinMode; }
    public void setNewPinMode(boolean newPinMode) { this.newPinMode = newPinMode; }
    public Date getPinModifiedDate() { return pinModifiedDate; }
    public void setPinModifiedDate(Date pinModifiedDate) { this.pinModifiedDate = pinModifiedDate; }
    public void setLastPolicyPinCheckId(GUID id) { this.lastPolicyPinCheckId = id; }
    public void setLastPolicyPinCheckDate(Date date) { this.lastPolicyPinCheckDate = date; }
    public Date getTokenShutdownDate() { return tokenShutdownDate; }
    public void setTokenShutdownDate(Date tokenShutdownDate) { this.tokenShutdownDate = tokenShutdownDate; }
    public int getReplacementMode() { return replacementMode; }
    public void setReplacementMode(int replacementMode) { this.replacementMode = replacementMode; }
    public String getReplaceTknSN() { return replaceTknSN; }
    public void setReplaceTknSN(String replaceTknSN) { this.replaceTknSN = replaceTknSN; }
    public int getBadTokenCodeCount() { return badTokenCodeCount; }
    public void setBadTokenCodeCount(int badTokenCodeCount) { this.badTokenCodeCount = badTokenCodeCount; }
    public boolean isNextTokenCodeMode() { return nextTokenCodeMode; }
    public void setNextTokenCodeMode(boolean nextTokenCodeMode) { this.nextTokenCodeMode = nextTokenCodeMode; }
    public void setSoftidDeviceType(String softidDeviceType) { this.softidDeviceType = softidDeviceType; }
    public GUID getSoftTokenDeviceTypeId() { return softTokenDeviceTypeId; }
    public void setSoftTokenDeviceTypeId(GUID id) { this.softTokenDeviceTypeId = id; }
    public boolean isCtkipCapable() { return ctkipCapable; }
    public void setCtkipCapable(boolean ctkipCapable) { this.ctkipCapable = ctkipCapable; }
    public void setCtkipActivationCode(String code) { this.ctkipActivationCode = code; }
    public byte[] getSeed() { return seed; }
    public void setSeed(byte[] seed) { this.seed = seed; }
    public void setClockOffset(int clockOffset) { this.clockOffset = clockOffset; }
    public Set getTokenAttrsValues() { return tokenAttrsValues; }
    public void setTokenAttrsValues(Collection values) { this.tokenAttrsValues = new HashSet(values); }
    public boolean isTokenLost() { return tokenLost; }
    public void setTokenLost(boolean tokenLost) { this.tokenLost = tokenLost; }
    public int getLostMode() { return lostMode; }
    public void setLostMode(int lostMode) { this.lostMode = lostMode; }
    public int getEaMode() { return eaMode; }
    public void setEaMode(int eaMode) { this.eaMode = eaMode; }
    public Date getEaExpiration() { return eaExpiration; }
    public void setEaExpiration(Date eaExpiration) { this.eaExpiration = eaExpiration; }
    public String getTemporaryFixedTokencode() { return temporaryFixedTokencode; }
    public void setTemporaryFixedTokencode(String code) { this.temporaryFixedTokencode = code; }
    public String[] getOneTimeTokencodes() { return oneTimeTokencodes; }
    public void setOneTimeTokencodes(String[] codes) { this.oneTimeTokencodes = codes; }
    public boolean isValidOfflineData() { return validOfflineData; }
    public void setValidOfflineData(boolean validOfflineData) { this.validOfflineData = validOfflineData; }
}
