/*
 * Describes a workflow process definition for the admin layer. It holds an ID, a name, user data
 * as name-value pairs, the activities in the definition, and an availability status kept as a
 * string. Its accessors only read or write fields.
 */
package com.rsa.ucm.admin.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

public final class ProcessDefinitionDTO implements Serializable
{
	private static final long serialVersionUID = 1905159028958917346L;
	private String processDefinitionID;
	private String processDefinitionName;
	/**
	 * Null until set. The setter stores the caller's array without copying it.
	 */
	private NameValuePair[] userData;
	/**
	 * Like userData, this is null until set and shared with whoever passed it in.
	 */
	private ActivityDTO[] activities;
	/**
	 * A string status that starts as "0".
	 */
	private String availableStatus = "0";


	public ProcessDefinitionDTO()
	{
		super();
	}

	public String getProcessDefinitionID() {
		return processDefinitionID;
	}

	public void setProcessDefinitionID(String pProcessDefinitionID) {
		processDefinitionID = pProcessDefinitionID;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String pProcessDefinitionName) {
		processDefinitionName = pProcessDefinitionName;
	}

	public String getAvailableStatus() {
		return availableStatus;
	}

	public void setAvailableStatus(String pAvailableStatus) {
		availableStatus = pAvailableStatus;
	}

	public NameValuePair[] getUserData()
	{
		return userData;
	}

	public void setUserData(NameValuePair[] userData)
	{
		this.userData = userData;
	}

	public ActivityDTO[] getActivities() {
		return activities;
	}

	public void setActivities(ActivityDTO[] pActivities) {
		activities = pActivities;
	}
}
