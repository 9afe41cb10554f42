// Stand-in for the host's CTKIP activation code helper (com.rsa.authmgr.admin.tokenmgt.CTKIPActivationCodeHelper):
// generates activation codes and records them on the token, with the CTKIP service settings of the host data ("ctkip").
package com.rsa.authmgr.admin.tokenmgt;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeGUIHelperDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.host.HostStore;
import java.security.SecureRandom;

public class CTKIPActivationCodeHelper {
    private static final CTKIPActivationCodeHelper INSTANCE = new CTKIPActivationCodeHelper();
    private final SecureRandom random = new SecureRandom();

    public static CTKIPActivationCodeHelper getInstance() {
        return INSTANCE;
    }

    public CTKIPActivationCodeGUIHelperDTO lookupCTKIPServiceURLs() throws InsufficientPrivilegeException, DataNotFoundException {
        JsonNode ctkip = HostStore.getInstance().getData("ctkip");
        if (!ctkip.hasNonNull("serviceAddress")) {
            throw new DataNotFoundException("CTKIP service not configured", "CTKIP_SERVICE_NOT_CONFIGURED");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            code.append(random.nextInt(10));
        }
        return new CTKIPActivationCodeGUIHelperDTO(code.toString(), ctkip.path("triggerURL").asText(null),
                ctkip.path("serviceAddress").asText());
    }

    public void updateActivationCode(CTKIPActivationCodeDTO dto) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, ObjectInUseException {
        TokenAdministration tokens = (TokenAdministration) ComponentUtils.getBean("TokenAdministration");
        try {
            Token token = tokens.lookupBySerialNumber(dto.getTokenSerialNum());
            token.setCtkipActivationCode(dto.getActivationCode());
            tokens.update(token);
        } catch (com.rsa.common.LocalizableException e) {
            throw new DataNotFoundException(e);
        }
    }
}
