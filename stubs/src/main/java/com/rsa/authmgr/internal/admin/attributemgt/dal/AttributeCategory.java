// Stand-in for the host's attribute category of a device type (com.rsa.authmgr.internal.admin.attributemgt.dal).
package com.rsa.authmgr.internal.admin.attributemgt.dal;

import java.util.Collection;

public class AttributeCategory {
    private final Collection attrDefinitions;

    public AttributeCategory(Collection attrDefinitions) {
        this.attrDefinitions = attrDefinitions;
    }

    public Collection getAttrDefinitions() {
        return attrDefinitions;
    }
}
