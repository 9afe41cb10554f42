// Stand-in for the host's emergency access settings of a token (com.rsa.authmgr.admin.tokenmgt.data.TokenEmergencyAccessDTO).
package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.common.GUID;
import java.io.Serializable;
import java.util.Date;

public class TokenEmergencyAccessDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private GUID tokenGuid;
    private boolean tokenLost;
    private int lostMode;
    private int eaMode;
    private Date eaExpiration;
    private String temporaryFixedTokencode;
    private String[] oneTimeTokencodeSet;
    private boolean clearUnusedCodes;
    private boolean validOfflineData;

    public GUID getTokenGuid() { return tokenGuid; }
    public void setTokenGuid(GUID tokenGuid) { this.tokenGuid = tokenGuid; }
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
    public String[] getOneTimeTokencodeSet() { return oneTimeTokencodeSet; }
    public void setOneTimeTokencodeSet(String[] codes) { this.oneTimeTokencodeSet = codes; }
    public boolean isClearUnusedCodes() { return clearUnusedCodes; }
    public void setClearUnusedCodes(boolean clearUnusedCodes) { this.clearUnusedCodes = clearUnusedCodes; }

    /** Whether the token's offline authentication data is valid (then its emergency code stays in use). */
    public boolean isValidOfflineData() {
        return validOfflineData;
    }
    public void setValidOfflineData(boolean validOfflineData) { this.validOfflineData = validOfflineData; }

    public String getEmergencyAccessTokenCode() {
        return temporaryFixedTokencode;
    }
}
