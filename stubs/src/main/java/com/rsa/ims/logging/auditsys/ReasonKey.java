// Stand-in for the host's com.rsa.ims.logging.auditsys.ReasonKey: why an audited action failed.
package com.rsa.ims.logging.auditsys;

import java.io.Serializable;

public class ReasonKey implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final ReasonKey INSUFFICIENT_PRIVILEGE = new ReasonKey("INSUFFICIENT_PRIVILEGE");
    public static final ReasonKey LICENSE_UNABLE_TO_LOAD_STRATEGY = new ReasonKey("LICENSE_UNABLE_TO_LOAD_STRATEGY");
    public static final ReasonKey AUTHN_METHOD_FAILED = new ReasonKey("AUTHN_METHOD_FAILED");
    public static final ReasonKey UNEXPECTED_EXCEPTION = new ReasonKey("UNEXPECTED_EXCEPTION");
    public static final ReasonKey UNEXPECTED_DATABASE_OPERATION_FAILURE = new ReasonKey("UNEXPECTED_DATABASE_OPERATION_FAILURE");

    private final String name;

    protected ReasonKey(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
