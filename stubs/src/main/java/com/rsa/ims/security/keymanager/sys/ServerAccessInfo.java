// Stand-in for the host's com.rsa.ims.security.keymanager.sys.ServerAccessInfo: the server's own access settings,
// read from the host data file's "serverAccessInfo".
package com.rsa.ims.security.keymanager.sys;

import com.rsa.ims.host.HostStore;

public class ServerAccessInfo {
    public String getStringValue(String name) throws PermissionDeniedException, SystemFingerprintException {
        return HostStore.getInstance().getServerAccessInfo().get(name);
    }
}
