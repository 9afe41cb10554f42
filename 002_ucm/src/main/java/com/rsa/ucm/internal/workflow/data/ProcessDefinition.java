package com.rsa.ucm.internal.workflow.data;

import com.rsa.common.NameValuePair;

/**
 * Plain data holder for a process definition. Getters and setters hand over the array fields by
 * reference, so callers share the same arrays.
 */
public final class ProcessDefinition {

	private String processDefinitionID;
	private String processDefinitionName;
	/**
	 * Defaults to the string "0", not null, so getAvailableStatus returns "0" until a setter call
	 * replaces it.
	 */
	private String availableStatus = "0";
	
	/**
	 * Stored as given, with no copy; a null array stays null.
	 */
	private NameValuePair[] userData;
	private Activity[] activities;
	/**
	 * @return Returns the processDefinitionID.
	 */
	public String getProcessDefinitionID() {
		return processDefinitionID;
	}
	/**
	 * @param processDefinitionID The processDefinitionID to set.
	 */
	public void setProcessDefinitionID(String processDefinitionID) {
		this.processDefinitionID = processDefinitionID;
	}
	/**
	 * @return Returns the processDefinitionName.
	 */
	public String getProcessDefinitionName() {
		return processDefinitionName;
	}
	/**
	 * @param processDefinitionName The processDefinitionName to set.
	 */
	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}
	/**
	 * @return Returns the availableStatus.
	 */
	public String getAvailableStatus() {
		return availableStatus;
	}
	/**
	 * @param availableStatus The availableStatus to set.
	 */
	public void setAvailableStatus(String availableStatus) {
		this.availableStatus = availableStatus;
	}
	/**
	 * @return Returns the userData.
	 */
	public NameValuePair[] getUserData() {
		return userData;
	}
	/**
	 * @param userData The userData to set.
	 */
	public void setUserData(NameValuePair[] userData) {
		this.userData = userData;
	}
	/**
	 * @return Returns the activities.
	 */
	public Activity[] getActivities() {
		return activities;
	}
	/**
	 * @param activities The activities to set.
	 */
	public void setActivities(Activity[] activities) {
		this.activities = activities;
	}
	
	
}
