// Stand-in for the host's com.rsa.ims.logging.trace.MethodTraceEventDetails: a method's entry (0) or exit (1) for the trace.
package com.rsa.ims.logging.trace;

import java.util.Arrays;

public class MethodTraceEventDetails {
    private final int kind;
    private final Object[] values;
    private final String className;

    public MethodTraceEventDetails(int kind, Object[] values, String className) {
        this.kind = kind;
        this.values = values;
        this.className = className;
    }

    public String toString() {
        return (kind == 0 ? "enter " : "exit ") + className + " " + Arrays.toString(values);
    }
}
