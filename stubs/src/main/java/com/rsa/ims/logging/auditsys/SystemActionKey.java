// Stand-in for the host's com.rsa.ims.logging.auditsys.SystemActionKey: a named, numbered audit key.
package com.rsa.ims.logging.auditsys;

import java.io.Serializable;

public class SystemActionKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final int value;

    protected SystemActionKey(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return name + "(" + value + ")";
    }
}
