// Stand-in for the host's self-service token settings (com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration):
// those of the host data ("selfServiceTokenInfo"), for hardware token types and software-token device types.
package com.rsa.authmgr.internal.admin.selfservicetokenmgt;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.host.HostStore;
import java.util.ArrayList;
import java.util.List;

public class SelfServiceTokenInfoAdministration {
    private HostStore store;
    private final List<SelfServiceTokenInfo> infos = new ArrayList<SelfServiceTokenInfo>();

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void init() throws Exception {
        for (JsonNode n : store.getData("selfServiceTokenInfo")) {
            infos.add(new SelfServiceTokenInfo(n));
        }
    }

    public SelfServiceTokenInfo lookupByTokenType(GUID tokenType) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
        for (SelfServiceTokenInfo i : infos) {
            if (tokenType.equals(i.getTokenTypeId())) {
                return i;
            }
        }
        throw new DataNotFoundException("No self-service settings for token type " + tokenType, "TOKEN_TYPE_NOT_FOUND");
    }

    public SelfServiceTokenInfo lookupBySoftTokenDeviceType(GUID deviceType) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
        for (SelfServiceTokenInfo i : infos) {
            if (deviceType.equals(i.getDeviceTypeId())) {
                return i;
            }
        }
        throw new DataNotFoundException("No self-service settings for device type " + deviceType, "DEVICE_TYPE_NOT_FOUND");
    }

    /** The settings matching the filter (on provisionable, friendlyName). */
    public SelfServiceTokenInfo[] search(com.rsa.common.search.Filter filter) {
        List<SelfServiceTokenInfo> found = new ArrayList<SelfServiceTokenInfo>();
        for (SelfServiceTokenInfo i : infos) {
            java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();
            values.put("PROVISIONABLE", i.isProvisionable());
            values.put("FRIENDLYNAME", i.getFriendlyName());
            if (filter.matches(values)) {
                found.add(i);
            }
        }
        return found.toArray(new SelfServiceTokenInfo[found.size()]);
    }
}
