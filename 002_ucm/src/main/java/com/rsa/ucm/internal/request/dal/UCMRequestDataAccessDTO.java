package com.rsa.ucm.internal.request.dal;

import java.io.Serializable;

/**
 * One attribute of a request as stored in UCM_REQUEST_ATT_VALUE: its name, type and values.
 */
public final class UCMRequestDataAccessDTO implements Serializable {
    /**
     * private static final long versionUID
     */
    private static final long serialVersionUID = 4619205526893427152L;
    /**
     * String requestID of the request
     */
    private String requestID;
    /**
     * String name of the attribute
     */
    private String requestAttributeName;
    /**
     * int attributeType: the type of its values, as UCMAttribute gives it
     */
    private int attributeType;
    /**
     * Object[] values of the attribute
     */
    private Object[] values;

    /**
     * Get method for getRequestID String
     * @return requestID String
     */
    public String getRequestID() {
        return this.requestID;
    }

    /**
     * Sets requestID
     * @param pRequestID String
     */
    public void setRequestID(String pRequestID) {
        this.requestID = pRequestID;
    }

    /**
     * Get method for getRequestAttributeName String
     * @return requestAttributeName String
     */
    public String getRequestAttributeName() {
        return this.requestAttributeName;
    }

    /**
     * Sets requestAttributeName
     * @param pRequestAttributeName String
     */
    public void setRequestAttributeName(String pRequestAttributeName) {
        this.requestAttributeName = pRequestAttributeName;
    }

    /**
     * Get method for getAttributeType int
     * @return attributeType int
     */
    public int getAttributeType() {
        return this.attributeType;
    }

    /**
     * Sets attributeType
     * @param pAttributeType int
     */
    public void setAttributeType(int pAttributeType) {
        // The type code is stored as given. Nothing here checks it against the values.
        this.attributeType = pAttributeType;
    }

    /**
     * Get method for getValues Object[]
     * @return values Object[]
     */
    public Object[] getValues() {
        // Returns the held array itself, not a copy, so a caller writing into it changes this
        // object.
        return this.values;
    }

    /**
     * Sets values
     * @param pValues Object[]
     */
    public void setValues(Object[] pValues) {
        // Keeps the caller's array, which may be null or empty. Its elements should be of the kind
        // attributeType names.
        this.values = pValues;
    }
}
