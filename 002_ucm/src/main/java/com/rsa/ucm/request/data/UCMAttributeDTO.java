package com.rsa.ucm.request.data;

import java.io.Serializable;

/**
 * This Class UCMAttributeDTO models a DTO for a Request Attribute that
 * include: String name int type Object[] values
 */
@SuppressWarnings("serial")
public final class UCMAttributeDTO implements Serializable {
    /**
     * private static final long versionUID
     */
    private static final long serialVersionUID = -8637312431560760324L;
    /**
     * Name of the attribute
     */
    private String            name;
    /**
     * Type of the attribute
     */
    private int               type;
    /**
     * Values associated with the attribute.
     */
    private Object[]          values;

    /**
     * Retrieves the name from the attributes.
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name of the attribute.
     * @param pName
     */
    public void setName(String pName) {
        this.name = pName;
    }

    /**
     * Retrieves array of values of the attributes
     * @return Object[]
     */
    public Object[] getValues() {
        return this.values;
    }

    /**
     * Sets the values of the attribute.
     * @param pValues
     */
    public void setValues(Object[] pValues) {
        // The array is stored as given, not copied, so later changes to its elements by the caller
        // show through getValues; null is accepted.
        this.values = pValues;
    }

    /**
     * Retrieves type of the attribute
     * @return int
     */
    public int getType() {
        return this.type;
    }

    /**
     * Sets the type of the attribute.
     * @param type
     */
    public void setType(int type) {
        // Any int is accepted with no range check; an attribute whose type was never set reads 0.
        this.type = type;
    }
}
