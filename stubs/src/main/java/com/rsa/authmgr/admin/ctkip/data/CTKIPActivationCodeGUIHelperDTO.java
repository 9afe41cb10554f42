// Stand-in for the host's CTKIP service settings with a freshly generated activation code
// (com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeGUIHelperDTO).
package com.rsa.authmgr.admin.ctkip.data;

import java.io.Serializable;

public class CTKIPActivationCodeGUIHelperDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String preGeneratedCtKipActivationCode;
    private final String preGeneratedCtKipTriggerURL;
    private final String ctkipServiceAddress;

    public CTKIPActivationCodeGUIHelperDTO(String activationCode, String triggerURL, String serviceAddress) {
        this.preGeneratedCtKipActivationCode = activationCode;
        this.preGeneratedCtKipTriggerURL = triggerURL;
        this.ctkipServiceAddress = serviceAddress;
    }

    public String getPreGeneratedCtKipActivationCode() {
        return preGeneratedCtKipActivationCode;
    }

    public String getPreGeneratedCtKipTriggerURL() {
        return preGeneratedCtKipTriggerURL;
    }

    public String getCtkipServiceAddress() {
        return ctkipServiceAddress;
    }
}
