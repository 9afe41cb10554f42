// Stand-in for the host's com.rsa.ims.admin.AttributeDefinition: how an identity source keeps one principal attribute.
package com.rsa.ims.admin;

public class AttributeDefinition {
    private final boolean intrinsic;
    private final boolean readOnly;
    private final boolean externalAttribute;

    public AttributeDefinition(boolean intrinsic, boolean readOnly, boolean externalAttribute) {
        this.intrinsic = intrinsic;
        this.readOnly = readOnly;
        this.externalAttribute = externalAttribute;
    }

    /** A core attribute of every principal (name, user ID, email, password), not an extended one. */
    public boolean isIntrinsic() {
        return intrinsic;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Kept outside the identity source (e.g. in another directory). */
    public boolean isExternalAttribute() {
        return externalAttribute;
    }
}
