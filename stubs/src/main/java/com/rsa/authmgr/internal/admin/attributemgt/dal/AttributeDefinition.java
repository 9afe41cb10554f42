// Stand-in for the host's token attribute definition (com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition).
package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.common.GUID;

public class AttributeDefinition {
    private final GUID id;
    private final boolean defaultValueEditable;
    private final String defaultValue;

    public AttributeDefinition(GUID id, boolean defaultValueEditable, String defaultValue) {
        this.id = id;
        this.defaultValueEditable = defaultValueEditable;
        this.defaultValue = defaultValue;
    }

    public GUID getId() {
        return id;
    }

    public boolean isDefaultValueEditable() {
        return defaultValueEditable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
