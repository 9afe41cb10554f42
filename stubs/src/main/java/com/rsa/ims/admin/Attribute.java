// Stand-in for the host's com.rsa.ims.admin.Attribute: an extended attribute of a principal, a name with values.
package com.rsa.ims.admin;

import java.io.Serializable;

public class Attribute implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private Object[] values;

    public Attribute() {
    }

    public Attribute(String name, Object[] values) {
        this.name = name;
        this.values = values;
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

    public Object getValue() {
        return values == null || values.length == 0 ? null : values[0];
    }

    public void setValue(Object value) {
        this.values = new Object[] { value };
    }
}
