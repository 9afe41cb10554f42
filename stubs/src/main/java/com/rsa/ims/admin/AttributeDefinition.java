// Stand-in for the host's com.rsa.ims.admin.AttributeDefinition: an attribute of the identity store's principals.
// Core attributes belong to every identity source; an extension attribute to one identity source and realm.
// Data types are the host's codes (500 Boolean, 501 Integer, 502 Float, 503 String, 504 Date, 505 Time).
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import java.io.Serializable;
import java.util.Date;

public class AttributeDefinition implements Serializable {
    private static final long serialVersionUID = 1L;
    GUID guid;
    String name;
    String objectType;
    char dataType;
    boolean multiValue;
    NameValuePair[] pickList;
    boolean coreAttribute;
    boolean intrinsic;
    boolean readOnly;
    boolean externalAttribute;
    String notes;
    String lastUpdatedBy;
    Date lastUpdatedOn;
    GUID securityDomain;
    GUID identitySource;

    public GUID getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public char getDataType() {
        return dataType;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public NameValuePair[] getPickList() {
        return pickList;
    }

    public boolean isCoreAttribute() {
        return coreAttribute;
    }

    public boolean isIntrinsic() {
        return intrinsic;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getNotes() {
        return notes;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    /** The realm of an extension attribute; null for a core attribute. */
    public GUID getSecurityDomain() {
        return securityDomain;
    }

    /** Kept outside the identity source (e.g. in another directory). */
    public boolean isExternalAttribute() {
        return externalAttribute;
    }
}
