// Stand-in for the host's token replacement pair (com.rsa.authmgr.admin.tokenmgt.data.ReplaceTokenDTO).
package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

public class ReplaceTokenDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String replacementTokenGuid;
    private String replacingTokenGuid;

    public String getReplacementTokenGuid() {
        return replacementTokenGuid;
    }

    public void setReplacementTokenGuid(String replacementTokenGuid) {
        this.replacementTokenGuid = replacementTokenGuid;
    }

    /** The token being replaced. */
    public String getReplacingTokenGuid() {
        return replacingTokenGuid;
    }

    public void setReplacingTokenGuid(String replacingTokenGuid) {
        this.replacingTokenGuid = replacingTokenGuid;
    }
}
