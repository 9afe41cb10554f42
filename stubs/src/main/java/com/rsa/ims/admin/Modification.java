// Stand-in for the host's com.rsa.ims.admin.Modification: one change to an attribute (1 add, 2 replace, 3 remove).
package com.rsa.ims.admin;

import java.io.Serializable;

public class Modification implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int ADD = 1;
    public static final int REPLACE = 2;
    public static final int REMOVE = 3;

    private final int operation;
    private final String name;
    private final Object[] values;

    public Modification(int operation, String name, Object value) {
        this.operation = operation;
        this.name = name;
        this.values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
    }

    public int getOperation() {
        return operation;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return values.length == 0 ? null : values[0];
    }

    public Object[] getValues() {
        return values;
    }

    public boolean isOperationAdd() {
        return operation == ADD;
    }

    public boolean isOperationReplace() {
        return operation == REPLACE;
    }

    public boolean isOperationRemove() {
        return operation == REMOVE;
    }
}
