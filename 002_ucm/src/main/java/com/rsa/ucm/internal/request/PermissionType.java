/*
 * Defines four permissions on UCM requests: view, approve, distribute and cancel. Each is a shared
 * constant built through the protected constructor with its name, an action word and the single
 * resource "UCMREQUEST". The class extends the common PermissionType and adds no behaviour of its
 * own.
 */
package com.rsa.ucm.internal.request;

import java.io.Serializable;

public class PermissionType extends com.rsa.common.PermissionType implements java.io.Serializable {

    /**
     * Fixed so previously serialized permission constants still deserialize; changing it breaks
     * that compatibility.
     */
    private static final long serialVersionUID = 1936381790460676549L;
    public static final PermissionType VIEW_UCMREQUEST = new PermissionType("VIEW_UCMREQUEST", "VIEW",
            new String[] { "UCMREQUEST" });
    public static final PermissionType APPROVE_UCMREQUEST = new PermissionType("APPROVE_UCMREQUEST", "APPROVE",
            new String[] { "UCMREQUEST" });
    public static final PermissionType DISTRIBUTE_UCMREQUEST = new PermissionType("DISTRIBUTE_UCMREQUEST", "DISTRIBUTE",
            new String[] { "UCMREQUEST" });
    public static final PermissionType CANCEL_UCMREQUEST = new PermissionType("CANCEL_UCMREQUEST", "CANCEL",
            new String[] { "UCMREQUEST" });

    /**
     * Constructor
     * 
     * @param name
     *            - name of the permission
     * @param description
     *            - description of the permission
     * @param resources
     *            - resources array that this permission refers to
     */
    protected PermissionType(String name, java.lang.String description, String[] resources) {
        // All arguments go to the superclass unchanged.
        super(name, description, resources);
    }

}
