// Stand-in for the host's software-token device type (com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType).
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.common.GUID;

public class SoftTokenDeviceType {
    private final GUID id;
    private final String familyKey;
    private final String pluginModuleName;
    private final boolean pinPad;
    private final AttributeCategory attrCategory;

    public SoftTokenDeviceType(GUID id, String familyKey, String pluginModuleName, boolean pinPad, AttributeCategory attrCategory) {
        this.id = id;
        this.familyKey = familyKey;
        this.pluginModuleName = pluginModuleName;
        this.pinPad = pinPad;
        this.attrCategory = attrCategory;
    }

    public GUID getId() {
        return id;
    }

    public String getFamilyKey() {
        return familyKey;
    }

    public String getPluginModuleName() {
        return pluginModuleName;
    }

    boolean isPinPad() {
        return pinPad;
    }

    public AttributeCategory getAttrCategory() {
        return attrCategory;
    }
}
