// Stand-in for the host's com.rsa.ims.da.ResourceData: an administrative resource in a security domain.
package com.rsa.ims.da;

import com.rsa.common.GUID;

public class ResourceData {
    private String adminResource;
    private GUID securityDomain;

    public String getAdminResource() {
        return adminResource;
    }

    public void setAdminResource(String adminResource) {
        this.adminResource = adminResource;
    }

    public GUID getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }
}
