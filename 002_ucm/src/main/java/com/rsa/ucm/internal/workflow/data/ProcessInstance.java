/*
 * Mutable holder of one running workflow job: its id, state and user data as name-value pairs, set
 * and read through plain accessors. It is not Serializable, and getUserData hands back the held
 * array itself rather than a copy.
 */
package com.rsa.ucm.internal.workflow.data;

import com.rsa.common.NameValuePair;

/**
 * A running workflow job: its id, name, state and user data.
 */
public final class ProcessInstance {

	private String processInstanceID;
	private String name;
	private String state;
	private NameValuePair[] userData;

	public String getProcessInstanceID() {
		return processInstanceID;
	}

	public void setProcessInstanceID(String processInstanceID) {
		this.processInstanceID = processInstanceID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public NameValuePair[] getUserData() {
		return userData;
	}

	public void setUserData(NameValuePair[] userData) {
		this.userData = userData;
	}
}
