// Stand-in for the host's com.rsa.admin.data.ModificationDTO: an attribute change as commands carry it.
package com.rsa.admin.data;

import java.io.Serializable;

public class ModificationDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private int operation;
    private String name;
    private Object[] values;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object[] getValues() {
        return values;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }
}
