// Stand-in for the host's com.rsa.ims.logging.auditsys.DomainObjectType: a named, numbered audit key.
package com.rsa.ims.logging.auditsys;

import java.io.Serializable;

public class DomainObjectType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final int value;

    protected DomainObjectType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return name + "(" + value + ")";
    }
}
