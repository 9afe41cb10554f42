package com.rsa.ucm.internal.request.dal;

import java.io.Serializable;

/**
 * One attribute of a request as stored in UCM_REQUEST_ATT_VALUE: its name, type and values.
 */
public final class UCMRequestDataAccessDTO implements Serializable {

	private static final long serialVersionUID = 4619205526893427152L;
	private String requestID;
	private String requestAttributeName;
	private int attributeType;
	private Object[] values;

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getRequestAttributeName() {
		return requestAttributeName;
	}

	public void setRequestAttributeName(String requestAttributeName) {
		this.requestAttributeName = requestAttributeName;
	}

	public int getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(int attributeType) {
		this.attributeType = attributeType;
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object[] values) {
		this.values = values;
	}
}
