// Stand-in for the host's com.rsa.reportframework.common.ReportHelper: names of identity-store objects for reports.
package com.rsa.reportframework.common;

import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.host.HostStore;

public class ReportHelper {

    /** The domain's name with its ancestors', from the realm down: "SystemDomain/Sales". */
    public String getFullSecurityDomainNameByGUID(GUID domain) {
        SecurityDomain d = HostStore.getInstance().findSecurityDomain(domain);
        if (d == null) {
            return null;
        }
        String parent = d.getParent() == null ? null : getFullSecurityDomainNameByGUID(d.getParent());
        return parent == null ? d.getName() : parent + "/" + d.getName();
    }

    public String getIdentitySourceNameByGUID(GUID identitySource) {
        IdentitySource s = HostStore.getInstance().findIdentitySource(identitySource);
        return s == null ? null : s.getName();
    }
}
