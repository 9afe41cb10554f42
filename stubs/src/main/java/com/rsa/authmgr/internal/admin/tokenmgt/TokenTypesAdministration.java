// Stand-in for the host's token type administration (com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration):
// the token types and software-token device types of the host data ("tokenTypes", "softTokenDeviceTypes").
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.host.HostStore;
import java.util.ArrayList;
import java.util.List;

public class TokenTypesAdministration {
    private HostStore store;
    private final List<TokenType> tokenTypes = new ArrayList<TokenType>();
    private final List<SoftTokenDeviceType> deviceTypes = new ArrayList<SoftTokenDeviceType>();

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void init() throws Exception {
        for (JsonNode n : store.getData("tokenTypes")) {
            tokenTypes.add(new TokenType(HostStore.guid(n, "guid"), n.path("typeNumber").asInt()));
        }
        for (JsonNode n : store.getData("softTokenDeviceTypes")) {
            List<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();
            for (JsonNode a : n.path("attributes")) {
                attributes.add(new AttributeDefinition(HostStore.guid(a, "guid"), a.path("editable").asBoolean(),
                        a.path("defaultValue").asText(null)));
            }
            deviceTypes.add(new SoftTokenDeviceType(HostStore.guid(n, "guid"), n.path("familyKey").asText(),
                    n.path("pluginModuleName").asText(), n.path("pinPad").asBoolean(), new AttributeCategory(attributes)));
        }
    }

    public TokenType[] getAllTokenTypes() throws InsufficientPrivilegeException {
        return tokenTypes.toArray(new TokenType[tokenTypes.size()]);
    }

    public SoftTokenDeviceType lookupSoftTokenDeviceType(GUID id) throws InsufficientPrivilegeException, DataNotFoundException {
        for (SoftTokenDeviceType d : deviceTypes) {
            if (d.getId().equals(id)) {
                return d;
            }
        }
        throw new DataNotFoundException("Software token device type not found: " + id, "DEVICE_TYPE_NOT_FOUND");
    }
}
