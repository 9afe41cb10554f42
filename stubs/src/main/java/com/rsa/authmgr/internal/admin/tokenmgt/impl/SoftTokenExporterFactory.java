// Stand-in for the host's software-token exporter factory (com.rsa.authmgr.internal.admin.tokenmgt.impl.SoftTokenExporterFactory):
// one exporter per plugin module of the device types; keeps the issued files (which tokens, which password) in memory,
// with the ones issued before the start from the host data ("softTokenFiles").
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.host.HostStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SoftTokenExporterFactory {
    private HostStore store;
    private TokenAdministration tokenAdministration;
    private final Map<GUID, IssuedFile> files = new HashMap<GUID, IssuedFile>();

    public static class IssuedFile {
        public final String pluginModuleName;
        public final String[] serials;
        public final String password;

        IssuedFile(String pluginModuleName, String[] serials, String password) {
            this.pluginModuleName = pluginModuleName;
            this.serials = serials;
            this.password = password;
        }
    }

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    public void setTokenAdministration(TokenAdministration tokenAdministration) {
        this.tokenAdministration = tokenAdministration;
    }

    public void init() throws Exception {
        for (JsonNode n : store.getData("softTokenFiles")) {
            String[] serials = new String[n.path("tokens").size()];
            for (int i = 0; i < serials.length; i++) {
                serials[i] = n.path("tokens").get(i).asText();
            }
            files.put(HostStore.guid(n, "guid"), new IssuedFile(n.path("pluginModuleName").asText(), serials, n.path("password").asText(null)));
        }
    }

    public SoftTokenExporter createExporter(String pluginModuleName) throws InvalidArgumentException {
        if (pluginModuleName == null || !store.getData("softTokenDeviceTypes").findValuesAsText("pluginModuleName").contains(pluginModuleName)) {
            throw new InvalidArgumentException("No exporter for " + pluginModuleName, "INVALID_PLUGIN_MODULE");
        }
        return new SoftTokenExporter(pluginModuleName, this, tokenAdministration);
    }

    public synchronized GUID record(String pluginModuleName, String[] serials, String password) {
        GUID id = new GUID("am", "file-" + UUID.randomUUID()) {
        };
        files.put(id, new IssuedFile(pluginModuleName, serials, password));
        return id;
    }

    public synchronized IssuedFile issued(GUID id) throws DataNotFoundException {
        IssuedFile f = files.get(id);
        if (f == null) {
            throw new DataNotFoundException("File not found: " + id, "FILE_NOT_FOUND");
        }
        return f;
    }
}
