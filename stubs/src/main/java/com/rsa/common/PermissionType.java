// Stand-in for the host's com.rsa.common.PermissionType: a named permission on resources, kept in a registry.
package com.rsa.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionType implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<String, PermissionType> ALL = new LinkedHashMap<String, PermissionType>();

    public static final PermissionType ROOT_PERMISSION = new PermissionType("ALL", "All", new String[] { "ALL" });

    static {
        new PermissionType("READ", "Read", new String[] { "ALL" });
        new PermissionType("VIEW_UCMREQUEST", "View", new String[] { "UCMREQUEST" });
        new PermissionType("APPROVE_UCMREQUEST", "Approve", new String[] { "UCMREQUEST" });
        new PermissionType("DISTRIBUTE_UCMREQUEST", "Distribute", new String[] { "UCMREQUEST" });
        new PermissionType("CANCEL_UCMREQUEST", "Cancel", new String[] { "UCMREQUEST" });
    }

    private final String name;
    private final String description;
    private final String[] resources;

    protected PermissionType(String name, String description, String[] resources) {
        this.name = name;
        this.description = description;
        this.resources = resources;
        synchronized (ALL) {
            if (!ALL.containsKey(name)) {
                ALL.put(name, this);
            }
        }
    }

    public String getName() {
        return name;
    }

    public static PermissionType getPermissionType(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    public static PermissionType[] getAllPermissionTypesasArray() {
        synchronized (ALL) {
            return ALL.values().toArray(new PermissionType[ALL.size()]);
        }
    }

    public boolean equals(Object o) {
        return o instanceof PermissionType && name.equals(((PermissionType) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name + " (" + description + ")";
    }
}
