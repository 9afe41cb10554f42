// Stand-in for the host's com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails.
package com.rsa.ims.logging.auditsys.simple;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

public class SimpleDomainObjectDetails implements DomainObjectDetails {
    private final String text;

    public SimpleDomainObjectDetails(DomainObjectType type, String id, String name, GUID securityDomain, GUID identitySource) {
        text = type + " " + id + (name == null ? "" : " " + name) + " sd=" + securityDomain + " is=" + identitySource;
    }

    public String toString() {
        return text;
    }
}
