// Stand-in for the host's request to issue software tokens (com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest).
package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

public class DistributeSoftTokenRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deviceTypePluginModuleName;
    private String deviceTypeGuid;
    private String[] tokenGuids;
    private int outputMethod;
    private boolean copyProtected;
    private int protectedMethod = -1;
    private String password;

    public String getDeviceTypePluginModuleName() { return deviceTypePluginModuleName; }
    public void setDeviceTypePluginModuleName(String name) { this.deviceTypePluginModuleName = name; }
    public String getDeviceTypeGuid() { return deviceTypeGuid; }
    public void setDeviceTypeGuid(String deviceTypeGuid) { this.deviceTypeGuid = deviceTypeGuid; }
    public String[] getTokenGuids() { return tokenGuids; }
    public void setTokenGuids(String[] tokenGuids) { this.tokenGuids = tokenGuids; }
    public void setOutputMethod(int outputMethod) { this.outputMethod = outputMethod; }
    public void setCopyProtected(boolean copyProtected) { this.copyProtected = copyProtected; }
    /** 0: the file is protected by the password. */
    public int getProtectedMethod() { return protectedMethod; }
    public void setProtectedMethod(int protectedMethod) { this.protectedMethod = protectedMethod; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
