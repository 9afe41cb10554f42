// Stand-in for the host's com.rsa.ims.logging.auditsys.AuditLogFactory.
package com.rsa.ims.logging.auditsys;

public final class AuditLogFactory {
    private AuditLogFactory() {
    }

    public static AuditLog getLog(Class type) {
        return new AuditLog(type.getName());
    }
}
