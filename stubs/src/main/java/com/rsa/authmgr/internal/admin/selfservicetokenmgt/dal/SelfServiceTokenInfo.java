// Stand-in for the host's self-service settings of a token type or software-token device type
// (com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo).
package com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.GUID;
import com.rsa.ims.host.HostStore;

public class SelfServiceTokenInfo {
    private final GUID tokenTypeId;
    private final GUID deviceTypeId;
    private final String friendlyName;
    private final boolean provisionable;
    private final boolean pinAdded;
    private final boolean appDefinedSeed;
    private final boolean attrEditable;
    private final String clientAppURL;
    private final String deviceHelpDocURL;

    public SelfServiceTokenInfo(JsonNode n) throws GUID.UnknownGUIDTypeException {
        tokenTypeId = HostStore.guid(n, "tokenType");
        deviceTypeId = HostStore.guid(n, "deviceType");
        friendlyName = n.path("friendlyName").asText();
        provisionable = n.path("provisionable").asBoolean();
        pinAdded = n.path("pinAdded").asBoolean();
        appDefinedSeed = n.path("appDefinedSeed").asBoolean();
        attrEditable = n.path("attrEditable").asBoolean();
        clientAppURL = n.path("clientAppURL").asText(null);
        deviceHelpDocURL = n.path("deviceHelpDocURL").asText(null);
    }

    public GUID getTokenTypeId() { return tokenTypeId; }
    public GUID getDeviceTypeId() { return deviceTypeId; }
    public String getFriendlyName() { return friendlyName; }
    public String getClientAppURL() { return clientAppURL; }
    public String getDeviceHelpDocURL() { return deviceHelpDocURL; }
    public boolean isProvisionable() { return provisionable; }
    public boolean isPinAdded() { return pinAdded; }
    public boolean isAppDefinedSeed() { return appDefinedSeed; }
    public boolean isAttrEditable() { return attrEditable; }
}
